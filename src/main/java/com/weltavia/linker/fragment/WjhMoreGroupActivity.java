/*
 * Shows, in a grid, the groups of the type named by the starting intent's "type" extra, and opens
 * a group chat when one is tapped. Tapping requires sign-in. A member goes straight to the chat,
 * while a non-member is first added as a tourist on a worker thread and reaches the chat only if
 * the server answers 100. Both worker threads report through processHandlerMsg, which dismisses
 * any progress dialog first.
 */
package com.weltavia.linker.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.adapter.WjhClassroomAdapter;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.data.WjhDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WjhMoreGroupActivity extends HHBaseDataActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Values of msg.what: the group list load and the join request.
     */
    private static final int GET_MORE_GROUP = 0;
    private static final int ADD_MEMEBER_TO_GROUP = 1;

    private GridView gridView;
    /**
     * Filled by getMoreGroup. Grid positions index straight into it, both on tap and after a join.
     */
    private List<GroupListModel> list;
    private WjhClassroomAdapter adapter;

    @Override
    public void onPageLoad() {
        getMoreGroup();
    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.more_group);
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_wjh_more_group, null);
        gridView = getViewByID(view, R.id.gv_wjh_mg);
        return view;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void initListeners() {
        gridView.setOnItemClickListener(this);
    }

    private void getMoreGroup() {
        // Read on the main thread before the worker starts and passed as the query type.
        final String type = getIntent().getStringExtra("type");
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = WjhDataManager.getMoreGroup(getPageContext(), type);
                // list is assigned on the worker before the message is sent, so it is already set
                // when processHandlerMsg handles GET_MORE_GROUP.
                list = HHModelUtils.getModelList("code", "result", GroupListModel.class, result);

                int code = JsonParse.getResponceCode(result);
                Message msg = getNewHandlerMessage();
                msg.what = GET_MORE_GROUP;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Not signed in: only the login prompt is opened.
        if(!UserInfoUtils.isLogin(getPageContext())) {
            Intent intent = new Intent(getPageContext(), LoginTipActivity.class);
            startActivity(intent);
        } else {
            GroupDao groupDao = new GroupDao(getPageContext());
            GroupListModel model = list.get(position);
            String group_id = model.getEm_id();
            // Membership is taken from the local GroupDao store; chatType 2 with the group's em_id
            // opens the group chat directly.
            if (groupDao.isMemberOfGroup(model.getEm_id())){
                Intent intent = new Intent(getPageContext(), ChatActivity.class);
                intent.putExtra("chatType", 2);
                intent.putExtra("userId", group_id);
                getPageContext().startActivity(intent);
            } else {
                // This local list shadows the field and holds just the current user. The mark,
                // teacher, type and first-letter values are empty strings.
                List<ContactListModel> list = new ArrayList<ContactListModel>();
                String user_id = UserInfoUtils.getUserInfo(getPageContext(), "id");
                String friend_nickname = UserInfoUtils.getUserInfo(getPageContext(), "nickname");
                String friend_avatar = UserInfoUtils.getUserInfo(getPageContext(), "avatar");
                String mark = "", is_teacher = "", type = "", first_letter = "";
                ContactListModel userModel = new ContactListModel(user_id, friend_nickname, friend_avatar, mark,
                        is_teacher, type, first_letter);
                list.add(userModel);
                // The tapped position is carried through the request so the handler can find the
                // same group afterwards.
                addMemberToGroup(list, group_id, position);
            }
        }
    }

    /**
     * Builds a request body with group_id and a group_user array, one object per contact, each
     * flagged is_tourist 1.
     */
    private void addMemberToGroup(final List<ContactListModel> list, final String group_id, final int posi) {
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.test_join_group, false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("group_id", group_id);
                JSONArray userArray = new JSONArray();
                for (ContactListModel model : list) {
                    JSONObject user = new JSONObject();
                    try {
                        // An id that cannot be read as an int is sent as 0.
                        user.put("group_user_id", WjhTypeChangeUtils.getInt(model.getFriend_id(), 0));
                        user.put("group_user_nickname", model.getFriend_nickname());
                        user.put("group_user_avatar", model.getFriend_avatar());
                        user.put("is_tourist", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    userArray.put(user);
                }

                map.put("group_user", userArray);
                String result = GroupDataManager.addMemberToGroup(getPageContext(), map);
                int code = JsonParse.getResponceCode(result);
                Message msg = getHandler().obtainMessage();
                msg.what = ADD_MEMEBER_TO_GROUP;
                msg.arg1 = code;
                // arg2 carries the grid position into processHandlerMsg.
                msg.arg2 = posi;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case ADD_MEMEBER_TO_GROUP:
                switch (msg.arg1) {
                    case 100:
                        Intent intent = new Intent(getPageContext(), ChatActivity.class);
                        intent.putExtra("chatType", 2);
                        // On code 100 the group is taken from list at the stored position and
                        // passed whole to the chat. Its em_id is saved as tourist_group_id in user
                        // info.
                        GroupListModel model = list.get(msg.arg2);
                        intent.putExtra("userId",model.getEm_id());
                        intent.putExtra("group_model", model);
                        intent.putExtra("is_tourist", true);
                        UserInfoUtils.saveUserInfo(getPageContext(), "tourist_group_id",model.getEm_id());
                        getPageContext().startActivity(intent);
                        break;
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.test_join_fa);

                        break;
                    default:
                        break;
                }
                break;
            case GET_MORE_GROUP:
                // -1 shows the failed state and 100 builds the grid adapter from list. Any other
                // code shows the no-data state.
                switch (msg.arg1) {
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);

                        adapter = new WjhClassroomAdapter(getPageContext(), list);
                        gridView.setAdapter(adapter);
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
        }
    }
}
