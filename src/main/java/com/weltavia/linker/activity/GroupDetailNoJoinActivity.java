/*
 * Shows a group the current user has not joined yet and lets them join it. initValues reads the
 * GroupListModel passed under "group_model" and fills the header, cover, date and description from
 * it. The parent GroupShareActivity receives the same model through getGroupInfo and supplies the
 * member list and count. Tapping apply either opens ApplyJoinGroupActivity when the group's
 * condition is "3", or adds the user directly on a worker thread. That thread stores any error in
 * errorModel and posts ADD_MEMEBER_TO_GROUP with the server code; processHandlerMsg then shows an
 * error, or on code 100 saves the group locally and opens the group chat.
 */
package com.weltavia.linker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavia.baseui.roundimageview.CircleImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHScreenUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.linker.R;
import com.weltavia.linker.adapter.GroupMemberAdaper;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.model.GroupMemberModel;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhDateUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.HHAtMostGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailNoJoinActivity extends GroupShareActivity implements View.OnClickListener{

    private CircleImageView imageView;
    private TextView nameTextView;
    private TextView idTextView;
    private TextView timeTextView;
    private TextView memberTextView;
    private HHAtMostGridView gridView;
    private TextView introduceTextView;
    private TextView applyTextView;
    private LinearLayout layout;
    private ImageView coverImageView;
    /**
     * Group being shown, read from the launching intent in initValues. Every later view update,
     * request and result intent reads it, so it must be set before setVasuleByModel runs.
     */
    private GroupListModel model;
    /**
     * Request code for ApplyJoinGroupActivity; onActivityResult matches on it to mark the
     * application as sent.
     */
    private final int SATRT_TO_APPLY_JOIN = 11;
    /**
     * Message what for the join result; the message's arg1 carries the server response code.
     */
    private static final int ADD_MEMEBER_TO_GROUP = 0x001;
    /**
     * Set by the worker thread in addMemberToGroup when the server answers 101, before the message
     * is posted, so the 101 branch of processHandlerMsg can show its message.
     */
    private ErrorModel errorModel;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_group_info_no_join, null);
        imageView = (CircleImageView) HHViewHelper.getViewByID(view, R.id.img_group_detail);
        nameTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_geoup_detail_name);
        idTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_id);
        timeTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_creat);
        memberTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_all_member);
        introduceTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_introduce);
        applyTextView = (TextView) HHViewHelper.getViewByID(view, R.id.tv_group_detail_apply_join);
        gridView = (HHAtMostGridView) HHViewHelper.getViewByID(view, R.id.gv_group_detail);
        layout = (LinearLayout) HHViewHelper.getViewByID(view, R.id.ll_group_member);
        coverImageView = (ImageView) HHViewHelper.getViewByID(view, R.id.img_group_detail_nojoin_cover);
        return view;
    }

    @Override
    protected void initOther() {
        super.initOther();
        setPageTitle(R.string.group_info);
    }

    @Override
    public void initValues() {
        super.initValues();
        model = (GroupListModel) getIntent().getSerializableExtra("group_model");
        // The cover spans the screen width at a 5:3 ratio; a 1080 pixel wide screen gives 1080 *
        // 3/5 = 648 pixels of height.
        int width = HHScreenUtils.getScreenWidth(getPageContext());
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, width * 3/5);
        coverImageView.setLayoutParams(ll);
        // Must run after model is read above and after initView has bound the views it fills.
        setVasuleByModel();
    }

    @Override
    public void initListeners() {
        memberTextView.setOnClickListener(this);
        applyTextView.setOnClickListener(this);
    }

    @Override
    protected void showGridView() {
        List<GroupMemberModel> list = getUsers();
        Log.i("cyb","getGroupMember list=="+list);
        if (list == null){
            layout.setVisibility(View.GONE);
        }else {
            GroupMemberAdaper adaper = new GroupMemberAdaper(getPageContext(), list, true);
            memberTextView.setText(model.getCount() + "/" + model.getMax());
            gridView.setAdapter(adaper);
        }
    }



    @Override
    public void processHandlerMsg(Message msg) {
        // The parent handles its own messages first; this override only reacts to
        // ADD_MEMEBER_TO_GROUP.
        super.processHandlerMsg(msg);
        switch (msg.what){
            case  ADD_MEMEBER_TO_GROUP:
                // The progress dialog opened in addMemberToGroup is closed for every outcome,
                // before the code is checked.
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1){
                    // -1 is the code for a failed network request.
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    // On success, local receivers get a "join" broadcast, the group is saved with
                    // user_type "9", and the chat opens as a group chat (chatType 2) keyed by
                    // em_id. This screen then finishes, so going back does not return here.
                    case 100:
                        Intent bIntent = new Intent();
                        bIntent.setAction("join");
                        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getPageContext());
                        manager.sendBroadcast(bIntent);
                        GroupDao groupDao = new GroupDao(getPageContext());
                        model.setUser_type("9");;
                        groupDao.addGroup(model);
                        Intent intent = new Intent(getPageContext(), ChatActivity.class);
                        intent.putExtra("chatType", 2);
                        intent.putExtra("userId", model.getEm_id());
                        intent.putExtra("group_model", model);
                        intent.putExtra("is_tourist", false);
                        startActivity(intent);
                        GroupDetailNoJoinActivity.this.finish();
                        break;
                    // errorModel was filled by the worker before this message was sent.
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    default:
                        break;
                }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from ApplyJoinGroupActivity counts. The button is then disabled
        // and relabelled so the user cannot apply again from this screen.
        if(requestCode == SATRT_TO_APPLY_JOIN && resultCode == Activity.RESULT_OK){
            applyTextView.setClickable(false);
            applyTextView.setText(R.string.have_apply);
            applyTextView.setBackgroundResource(R.drawable.shape_group_tourist_bg);
        }
    }

    /**
     * Fills the header from model; each image load is given its own placeholder resource, the
     * cover and the avatar separately.
     */
    private void setVasuleByModel(){
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_img, model.getCover(), coverImageView);
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.mipmap.group_default, model.getAvatar(), imageView);
        nameTextView.setText(model.getName());
        String group_id = String.format(getString(R.string.group_detail_id), model.getId());
        // Any is_chinese value other than "0" selects the year-first date pattern, a missing value
        // included.
        boolean isChinese = !"0".equals(UserInfoUtils.getUserInfo(getPageContext(), "is_chinese"));
        idTextView.setText(group_id);
        // create_at is in seconds and is multiplied by 1000 for milliseconds, e.g. "1600000000"
        // becomes 1600000000000. The current time in seconds is passed as getLong's second
        // argument.
        String time = WjhDateUtils.formateDate(getPageContext(), isChinese ? "yyyy/MM/dd" : "MM/dd/yyyy", WjhTypeChangeUtils.getLong(model.getCreate_at(),
                System.currentTimeMillis() / 1000) * 1000);
        timeTextView.setText(String.format(getString(R.string.group_detail_creat), time));
        introduceTextView.setText(model.getDescription());
        // Condition "2" disables the apply button and gives it the tourist background, but leaves
        // its text unchanged.
        if("2".equals(model.getCondition())){
            applyTextView.setClickable(false);
            applyTextView.setBackgroundResource(R.drawable.shape_group_tourist_bg);
        }
    }

    @Override
    protected GroupListModel getGroupInfo() {
        return model;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the full member list, passing the group's em_id and the parent's getcount().
            case R.id.tv_group_detail_all_member:
                Intent intent = new Intent();
                intent.setClass(getPageContext(), GroupMemberListActivity.class);
                intent.putExtra("userId", model.getEm_id());
                intent.putExtra("count", getcount());
                startActivity(intent);
                break;
            case R.id.tv_group_detail_apply_join:
                // Condition "3" requires an application through ApplyJoinGroupActivity; its result
                // arrives in onActivityResult.
                if("3".equals(model.getCondition())){
                    Intent intent2 = new Intent();
                    intent2.setClass(getPageContext(), ApplyJoinGroupActivity.class);
                    intent2.putExtra("userId", model.getEm_id());
                    startActivityForResult(intent2,SATRT_TO_APPLY_JOIN);
                }else{
                    // Any other condition joins at once. A one-entry list is built from the
                    // current user's stored id, nickname and avatar; the remaining contact fields
                    // are empty strings.
                    List<ContactListModel> list = new ArrayList<ContactListModel>();
                    String user_id = UserInfoUtils.getUserInfo(getPageContext(), "id");
                    String friend_nickname = UserInfoUtils.getUserInfo(getPageContext(), "nickname");
                    String friend_avatar = UserInfoUtils.getUserInfo(getPageContext(), "avatar");
                    String mark = "";
                    String is_teacher = "";
                    String type = "";
                    String first_letter = "";
                    ContactListModel userModel = new ContactListModel(user_id,
                            friend_nickname,
                            friend_avatar,
                            mark,
                            is_teacher,
                            type,
                            first_letter);
                    list.add(userModel);
                    addMemberToGroup(list, model.getEm_id());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows a progress dialog, then sends the request on a new thread so the network call stays
     * off the main thread. The result returns through the handler to processHandlerMsg, which
     * closes the dialog.
     */
    private void addMemberToGroup(final List<ContactListModel> list, final String group_id){
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.adding_group, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("group_id", group_id);
                String name = "";
                // Each contact becomes one JSON object. Its id is parsed to int with 0 as getInt's
                // second argument, and is_tourist 0 adds it as a full member.
                JSONArray userArray = new JSONArray();
                for(ContactListModel model:list){
                    JSONObject user = new JSONObject();
                    try {
                        user.put("group_user_id", WjhTypeChangeUtils.getInt(model.getFriend_id(), 0));
                        user.put("group_user_nickname", model.getFriend_nickname());
                        // Names are joined with a leading separator each time; for "Ann" and "Bo",
                        // name becomes "、Ann、Bo" and is later trimmed to "Ann、Bo".
                        name += "、"+model.getFriend_nickname();
                        user.put("group_user_avatar", model.getFriend_avatar());
                        user.put("is_tourist",0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    userArray.put(user);
                }
                map.put("group_user", userArray);
                final String result = GroupDataManager.addMemberToGroup(getPageContext(), map);
                int code = JsonParse.getResponceCode(result);
                Message msg = getNewHandlerMessage();
                // Assigned before the message is sent, so the handler sees the error when it shows
                // the 101 toast.
                if(code == 101){
                    errorModel = JsonParse.getErrorModel(result);
                }
                // On success, a chat message announcing the joined names is sent to the group
                // before the screen is told.
                if(code == 100){
                    name = name.replaceFirst("、","");
                    String textmsg = String.format(getString(R.string.someone_join), name);
                    SendTransmittedMessage.sendMessage(group_id, getPageContext(), textmsg);
                }
                // arg1 is -1, 100, 101 or another code; processHandlerMsg ignores codes it does
                // not list.
                msg.what = ADD_MEMEBER_TO_GROUP;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }
}
