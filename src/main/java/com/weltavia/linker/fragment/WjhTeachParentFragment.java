/*
 * Hosts a two-tab page whose header toggles the user's online status and opens a popup of find and
 * group actions. initValues reads the stored "is_online" value to set the label and the next state
 * to request, fills the pager with both child pages and selects the first. The status label asks
 * for confirmation in a dialog and then sends the change from a worker thread. The second tab
 * joins a fixed group from a worker thread when the user is not yet a member. Both tasks post to
 * the base fragment's handler, where processHandlerMsg dismisses the progress dialog and applies
 * the result.
 */
package com.weltavia.linker.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weltavia.baseui.frag.HHBaseFragment;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.baseui.utils.HHViewHelper;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.FindFriendAndGroupActivity;
import com.weltavia.linker.activity.GroupClassListActivity;
import com.weltavia.linker.activity.LoginTipActivity;
import com.weltavia.linker.activity.MainActivity;
import com.weltavia.linker.adapter.CommonViewPagerAdapter;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;
import com.weltavia.linker.view.NoScrollViewPager;
import com.weltavia.linker.view.ShowTopPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick routes clicks on the header and the tabs by view id, while the popup rows go to
 * the separate OnPopuClickListener.
 */
public class WjhTeachParentFragment extends HHBaseFragment implements View.OnClickListener{

    /**
     * Message code for the status update; it differs from ADD_MEMEBER_TO_GROUP (5), so
     * processHandlerMsg can tell the two replies apart.
     */
    private static final int UPDATE_ON_LINE=0;

    private TextView isOnLineTextView;
    private ImageView addImageView;
    private NoScrollViewPager viewPager;
    private RadioButton teacherRadioButton;
    private ImageView teacherImageView;
    private RadioButton chatRoomRadioButton;
    private ImageView chatRoomImageView;

    private CommonViewPagerAdapter adapter;


    private ShowTopPopupWindow popupWindow;

    private LinearLayout linearLayout;//附近top

    private String online="1"; //下次切换时要设置的在线状态：1=上线，0=下线
    /**
     * Written by the worker thread only when the update reply code is 101, and read by
     * processHandlerMsg for that same 101 reply to show the server's message.
     */
    private ErrorModel errorModel;

    private GroupDao groupDao;
    /**
     * Message code for the group-join reply, handled in processHandlerMsg next to UPDATE_ON_LINE.
     */
    private final int ADD_MEMEBER_TO_GROUP=5;



    @Override
    public View initView() {
        View view=View.inflate(getPageContext(), R.layout.fragment_wjh_teach_parent,null);
        isOnLineTextView=(TextView)HHViewHelper.getViewByID(view,R.id.tv_is_online);
        addImageView=(ImageView)HHViewHelper.getViewByID(view,R.id.img_add);
        linearLayout=(LinearLayout)HHViewHelper.getViewByID(view,R.id.ll_top);
        viewPager=(NoScrollViewPager)HHViewHelper.getViewByID(view,R.id.vp_wjh_ftp);
        teacherRadioButton=(RadioButton)HHViewHelper.getViewByID(view,R.id.rb_wjh_ftp_teacher);
        teacherImageView=(ImageView)HHViewHelper.getViewByID(view,R.id.img_wjh_ftp_teacher);
        chatRoomRadioButton=(RadioButton)HHViewHelper.getViewByID(view,R.id.rb_wjh_ftp_chat);
        chatRoomImageView=(ImageView)HHViewHelper.getViewByID(view,R.id.img_wjh_ftp_chat);
        return view;
    }

    @Override
    public void initValues() {
        // Clears the base class top bar before the rest of the page is set up.
        getBaseTopLayout().removeAllViews();

        // toLinkerGroup uses this DAO to check group membership, so it depends on initValues
        // having run first.
        groupDao=new GroupDao(getPageContext());

        String is_online= UserInfoUtils.getUserInfo(getPageContext(),"is_online");
        // Stored "1" and "2" both count as online, so the label offers going offline and online
        // holds "0" for the next request; any other stored value offers going online.
        if("1".equals(is_online)||"2".equals(is_online)){
            isOnLineTextView.setText(R.string.off_line_v);
            online="0";
        }else{
            isOnLineTextView.setText(R.string.on_line);
            online="1";
        }
        // The pager needs its adapter before setChoosePosition can move it to a page.
        initViewPager();
        setChoosePosition(0);
    }

    @Override
    public void initListeners() {
        isOnLineTextView.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        teacherRadioButton.setOnClickListener(this);
        chatRoomRadioButton.setOnClickListener(this);
    }

    private void initViewPager(){
        List<Fragment> fragments=new ArrayList<>();
        fragments.add(0,new WjhTeachFragment());
        fragments.add(1,new WjhFindClassroomFragment());
        adapter=new CommonViewPagerAdapter(getChildFragmentManager(),fragments);
        // The limit equals the page count (2), so both child pages stay alive while switching
        // instead of being rebuilt.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);

    }

    //设置选中位置
    private void setChoosePosition(int position){
        teacherRadioButton.setTextSize(16);
        teacherImageView.setVisibility(View.GONE);
        chatRoomRadioButton.setTextSize(16);
        chatRoomImageView.setVisibility(View.GONE);
        viewPager.setCurrentItem(position);
        switch (position){
            case 0:
                teacherRadioButton.setTextSize(18);
                teacherImageView.setVisibility(View.VISIBLE);
                break;
            case 1:
                chatRoomRadioButton.setTextSize(18);
                chatRoomImageView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_is_online:
                String content;
                String title;
                // online holds the state to request next, so "1" shows the go-online wording and
                // anything else shows the go-offline wording.
                if("1".equals(online)){
                    content=getContext().getString(R.string.tip_online_msg);
                    title=getContext().getString(R.string.tip_online);
                }else{
                    content=getContext().getString(R.string.tip_offline_msg);
                    title=getContext().getString(R.string.tip_offline);
                }
                DialogUtils.showOptionDialog(getContext(), content, title, getContext().getString(R.string.sure), new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        // Reads the field when the confirm button is tapped and maps "1" to a
                        // request for 1 and any other value to a request for 0.
                        if ("1".equals(online)) {
                            updateOnline(1);
                        } else {
                            updateOnline(0);
                        }
                    }
                }, new OnOptionDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }, true);
                break;
            case R.id.img_add:
                // A new popup is built on each tap and kept in the field so OnPopuClickListener
                // can dismiss it after a row is chosen.
                popupWindow=new ShowTopPopupWindow(getPageContext(), new OnPopuClickListener(), true);
                popupWindow.showAsDropDown(linearLayout, 0, 0);
                break;
            case R.id.rb_wjh_ftp_teacher:
                setChoosePosition(0);
                break;
            case R.id.rb_wjh_ftp_chat:
                // This tab does not call setChoosePosition; it opens the group chat or the login
                // prompt instead, so the pager stays on its current page.
                if(UserInfoUtils.isLogin(getPageContext())){
                    toLinkerGroup();
                }else{
                    Intent intent=new Intent();
                    intent.setClass(getPageContext(), LoginTipActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
    //更新在线状态
    private void updateOnline(final int online) {
        // The user id is read on the UI thread, and the worker thread captures it together with
        // the requested value.
        final String id = UserInfoUtils.getUserInfo(getPageContext(), "id");
        // processHandlerMsg dismisses this dialog when the reply message arrives.
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.updating);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = UserDataManager.updateOnline(getPageContext(), id, online);
                HHLog.i("chh", "online result ==" + result);
                // The handler treats -1 as a network error, 100 as success and 101 as a server
                // error that carries a message.
                int code = JsonParse.getResponceCode(result);
                if (code == 101) {
                    errorModel = JsonParse.getErrorModel(result);
                }
                Message msg = getHandler().obtainMessage();
                msg.what = UPDATE_ON_LINE;
                msg.arg1 = code;
                // Turns the requested int into "1" or "0", which the handler stores as "is_online"
                // when the update succeeds.
                msg.obj=online+"";
                getHandler().sendMessage(msg);
            }
        }).start();
    }
    /**
     * Only the top row needs a login; when the user is not logged in it returns early, so the
     * popup stays open behind the login prompt, and every other click dismisses it.
     */
    private class OnPopuClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_top:
                    if(!UserInfoUtils.isLogin(getPageContext())){
                        Intent intent=new Intent(getPageContext(), LoginTipActivity.class);
                        startActivity(intent);
                        return;
                    }
                    Intent intent=new Intent(getPageContext(),FindFriendAndGroupActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_middle:
                    intent=new Intent(getPageContext(), GroupClassListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_bottom:
                    ((MainActivity)getActivity()).findGroup();
                    break;
            }
            popupWindow.dismiss();
        }
    }
    // 进入linker群组，未加入时先加入
    private void toLinkerGroup(){
        // If the local DAO already lists the user in this group, the chat opens at once with
        // chatType 2; otherwise a one-entry list is built from the stored profile and a join
        // request is sent.
        String group_id="286648159327748636";
        if(groupDao.isMemberOfGroup(group_id)){
            Intent intent=new Intent(getPageContext(), ChatActivity.class);
            intent.putExtra("chatType",2);
            intent.putExtra("userId",group_id);
            startActivity(intent);
        }else{
            List<ContactListModel> list=new ArrayList<>();
            String user_id=UserInfoUtils.getUserInfo(getPageContext(),"id");
            String friend_nickname=UserInfoUtils.getUserInfo(getPageContext(),"nickname");
            String friend_avatar=UserInfoUtils.getUserInfo(getPageContext(),"avatar");
            // These fields are left empty because addMemberToGroup reads only the id, nickname and
            // avatar from each model.
            String mark="";
            String is_teacher="";
            String type="";
            String first_letter="";
            ContactListModel userModel=new ContactListModel(user_id,friend_nickname,friend_avatar,mark,is_teacher,type,first_letter);
            list.add(userModel);
            addMemberToGroup(list,group_id);
        }

    }
    //以游客身份加入群组
    private void addMemberToGroup(final List<ContactListModel> list, final String group_id){
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.test_join_group, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request body holds group_id plus a group_user array with one object per list
                // entry, each marked as a tourist with is_tourist 1.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("group_id", group_id);
                JSONArray userArray = new JSONArray();
                for (ContactListModel model : list) {
                    JSONObject user = new JSONObject();
                    try {
                        // The stored id string is turned into a number through
                        // WjhTypeChangeUtils.getInt, with 0 as its second argument.
                        user.put("group_user_id", WjhTypeChangeUtils.getInt(model.getFriend_id(), 0));
                        user.put("group_user_nickname", model.getFriend_nickname());
                        user.put("group_user_avatar",model.getFriend_avatar());
                        user.put("is_tourist",1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    userArray.put(user);
                }
                map.put("group_user", userArray);
                Class modelClass = GroupListModel.class;
                String result = GroupDataManager.addMemberToLinkerGroup(getPageContext(), map);
                // The reply is parsed into a model from its "code" and "result" keys whatever the
                // code is, but the handler uses it only when the code is 100.
                GroupListModel model = (GroupListModel) HHModelUtils.getModel("code", "result", modelClass,
                        result);
                int code = JsonParse.getResponceCode(result);
                Message msg = getHandler().obtainMessage();
                msg.what = ADD_MEMEBER_TO_GROUP;
                msg.arg1 = code;
                msg.obj = model;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Runs first for every message, so the progress dialog from either background task is
        // closed before the result is shown.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what){
            case UPDATE_ON_LINE:
                // Reply codes other than -1, 100 and 101 close the dialog and show nothing.
                switch (msg.arg1){
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(),R.string.hh_net_error);
                        break;
                    case 100://更新成功
                        HHTipUtils.getInstance().showToast(getPageContext(),R.string.update_su);
                        // Saves the requested value, then flips online and the label so the next
                        // tap asks for the opposite state. For example, a stored "2" starts online
                        // at "0"; a confirmed tap sends 0, success saves "0", and online becomes
                        // "1" with the go-online label.
                        UserInfoUtils.saveUserInfo(getPageContext(),"is_online", (String) msg.obj);
                        if ("1".equals(online)){
                            online="0";
                            isOnLineTextView.setText(R.string.off_line_v);
                        }else{
                            online="1";
                            isOnLineTextView.setText(R.string.on_line);
                        }
                        break;
                    case 101:
                        // Relies on the worker thread having set errorModel before it sent this
                        // 101 reply.
                        HHTipUtils.getInstance().showToast(getPageContext(),errorModel.getMessage());
                        break;
                }
                break;
            case ADD_MEMEBER_TO_GROUP:
                switch (msg.arg1){
                    case -1:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                    case 100://加入群组成功
                        Intent intent=new Intent(getPageContext(), ChatActivity.class);
                        intent.putExtra("chatType",2);
                        GroupListModel model= (GroupListModel) msg.obj;
                        // Sets the user type on the model, opens the chat as a tourist using the
                        // group's em_id as its id, and saves that id under "tourist_group_id".
                        model.setUser_type("8");
                        intent.putExtra("userId",model.getEm_id());
                        intent.putExtra("group_model", model);
                        intent.putExtra("is_tourist",true);
                        startActivity(intent);
                        UserInfoUtils.saveUserInfo(getPageContext(),"tourist_group_id",model.getEm_id());
                        break;
                    case 101:
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.test_join_fa);
                        break;
                }
                break;
        }
    }
}
