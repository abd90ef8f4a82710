/*
 * Shows classroom categories. Each has a title, a more link that opens WjhMoreGroupActivity for
 * the category type, and a nested grid of its groups bound by WjhClassroomAdapter. Tapping a group
 * sends a logged-out user to LoginTipActivity, opens the group chat when GroupDao lists the user
 * as a member, and otherwise tries to join as a tourist. The join request runs on a new thread and
 * posts the response code and group to the handler. On success the handler opens the chat in
 * tourist mode and saves the group id.
 */
package com.weltavia.linker.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.adapter.HHBaseAdapter;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.fragment.WjhMoreGroupActivity;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.model.WjhFindClassroomDetailsModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.HHAtMostGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WjhFindClassroomAdapter extends HHBaseAdapter<WjhFindClassroomDetailsModel> {

    /**
     * Message what value for a join result.
     */
    private static final int ADD_MEMEBER_TO_GROUP = 1;
    /**
     * Local membership lookup, built once with the adapter's context.
     */
    private GroupDao groupDao;

    public WjhFindClassroomAdapter(Context context, List<WjhFindClassroomDetailsModel> list) {
        super(context, list);
        groupDao = new GroupDao(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_wjh_find_classroom, null);
            viewHolder = new ViewHolder();
            viewHolder.moreLayout = HHViewHelper.getViewByID(convertView, R.id.ll_wjh_ifc_more);
            viewHolder.titleTextView = HHViewHelper.getViewByID(convertView, R.id.tv_wjh_ifc_title);
            viewHolder.gridView = HHViewHelper.getViewByID(convertView, R.id.gv_wjh_ifc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleTextView.setText(getList().get(position).getName());
        // position is captured per bind, so the click opens the category this row shows.
        viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WjhMoreGroupActivity.class);
                intent.putExtra("type", getList().get(position).getType());
                getContext().startActivity(intent);
            }
        });
        // A new nested adapter is built on each bind, so a recycled grid always shows this row's
        // groups.
        WjhClassroomAdapter classroomAdapter = new WjhClassroomAdapter(getContext(), getList().get(position).getGroup());
        viewHolder.gridView.setAdapter(classroomAdapter);
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                // When not logged in, this opens LoginTipActivity and stops, since joining reads
                // the stored user id.
                if (!UserInfoUtils.isLogin(getContext())) {
                    Intent intent = new Intent(getContext(), LoginTipActivity.class);
                    getContext().startActivity(intent);
                    return;
                }
                // position picks the category row and position2 picks the cell in that row's grid.
                GroupListModel groupModel = getList().get(position).getGroup().get(position2);
                String groupId = groupModel.getEm_id();
                // Members go straight to the chat, with chatType 2 and the group's em_id passed as
                // userId.
                if (groupDao.isMemberOfGroup(groupModel.getEm_id())) {
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    intent.putExtra("chatType", 2);
                    intent.putExtra("userId", groupId);
                    getContext().startActivity(intent);
                } else {
                    // An allow_tourist value of "2" blocks joining with a toast; any other value,
                    // null included, lets the join go ahead.
                    if ("2".equals(groupModel.getAllow_tourist())) {
                        //是否允许游客示听
                        HHTipUtils.getInstance().showToast(getContext(), R.string.no_allow_tourist);
                        return;
                    }
                    // The request lists only the current user, built from the stored id, nickname
                    // and avatar; the other fields stay empty.
                    List<ContactListModel> contactListModels = new ArrayList<>();
                    String userId = UserInfoUtils.getUserInfo(getContext(), "id");
                    String nickNameString = UserInfoUtils.getUserInfo(getContext(), "nickname");
                    String avatarString = UserInfoUtils.getUserInfo(getContext(), "avatar");
                    String mark = "";
                    String is_teacher = "";
                    String type = "";
                    String first_letter = "";
                    ContactListModel currentUserModel = new ContactListModel(userId, nickNameString, avatarString, mark,
                            is_teacher, type, first_letter);
                    contactListModels.add(currentUserModel);
                    addMemberToGroup(contactListModels, groupId, groupModel);
                }
            }
        });
        return convertView;
    }

    /*******************************加入群************************************/
    /**
     * 加入群
     */
    private void addMemberToGroup(final List<ContactListModel> list, final String group_id, final GroupListModel model) {
        // This progress dialog stays open until handleMessage closes it for the join result.
        HHTipUtils.getInstance().showProgressDialog(getContext(), R.string.test_join_group, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("group_id", group_id);
                JSONArray jsonArray = new JSONArray();
                for (ContactListModel friendModel : list) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // A non-numeric or missing friend id becomes 0 through getInt's default;
                        // is_tourist is set to 1 for every entry.
                        jsonObject.put("group_user_id", WjhTypeChangeUtils.getInt(friendModel.getFriend_id(), 0));
                        jsonObject.put("group_user_nickname", friendModel.getFriend_nickname());
                        jsonObject.put("group_user_avatar", friendModel.getFriend_avatar());
                        jsonObject.put("is_tourist", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
                map.put("group_user", jsonArray);
                String result = GroupDataManager.addMemberToGroup(getContext(), map);
                int code = JsonParse.getResponceCode(result);
                // The group model travels in obj, so the handler can open its chat without looking
                // it up in the list again.
                Message msg = handler.obtainMessage();
                msg.what = ADD_MEMEBER_TO_GROUP;
                msg.arg1 = code;
                msg.obj = model;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Field initializer, so the Handler binds to the Looper of the thread that constructs the
     * adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_MEMEBER_TO_GROUP:
                    // The progress dialog is closed before any toast or activity start for this
                    // result.
                    HHTipUtils.getInstance().dismissProgressDialog();
                    switch (msg.arg1) {
                        case -1:
                            HHTipUtils.getInstance().showToast(getContext(), R.string.hh_net_error);
                            break;
                        case 100:
                            // Success opens the group chat with is_tourist true and the full
                            // model, and saves its em_id under tourist_group_id.
                            Intent intent = new Intent(getContext(), ChatActivity.class);
                            intent.putExtra("chatType", 2);
                            GroupListModel model = (GroupListModel) msg.obj;
                            intent.putExtra("userId", model.getEm_id());
                            intent.putExtra("group_model", model);
                            intent.putExtra("is_tourist", true);
                            UserInfoUtils.saveUserInfo(getContext(), "tourist_group_id", model.getEm_id());
                            getContext().startActivity(intent);
                            break;
                        case 101:
                            HHTipUtils.getInstance().showToast(getContext(), R.string.test_join_fa);
                            break;
                    }
                // The join case has no break and falls through to here, where it only breaks.
                default:
                    break;
            }
        }
    };

    private class ViewHolder {
        LinearLayout moreLayout;
        TextView titleTextView;
        HHAtMostGridView gridView;
    }
}
