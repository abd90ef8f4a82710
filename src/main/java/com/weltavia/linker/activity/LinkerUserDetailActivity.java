/*
 * Shows another user's profile and offers the actions that fit the relationship: chat, voice or
 * video call, editing a memo name, adding the user as a friend, or opening a teacher page.
 * onPageLoad starts getUserInfo, which fetches the profile on a worker thread and stores it in
 * userInfoModel. The worker then posts a GET_USER_INFO message, and processHandlerMsg calls
 * setValue on the main thread to fill the views. Screens opened by onClick report back through
 * onActivityResult, keyed by request code. A local broadcast with action "Friend" opens a dialog
 * that offers to start a chat. Most handlers read userInfoModel and expect the first load to have
 * finished.
 */
package com.weltavia.linker.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weltavia.baseui.activity.HHBaseDataActivity;
import com.weltavia.baseui.manger.HHDefaultTopViewManager;
import com.weltavia.baseui.model.HHLoadState;
import com.weltavia.baseui.roundimageview.CircleImageView;
import com.weltavia.baseui.utils.HHImageUtils;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.baseui.utils.HHTipUtils;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.linker.R;
import com.weltavia.linker.constant.ConstantParam;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.imp.OnOptionDialogClickListener;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.ErrorModel;
import com.weltavia.linker.model.UserInfoModel;
import com.weltavia.linker.service.VideoCallService;
import com.weltavia.linker.service.VoiceCallSerVice;
import com.weltavia.linker.utils.DialogUtils;
import com.weltavia.linker.utils.JsonParse;
import com.weltavia.linker.utils.UserInfoUtils;
import com.weltavia.linker.utils.WjhTypeChangeUtils;

import java.util.Calendar;

/**
 * 用户信息页
 */
public class LinkerUserDetailActivity extends HHBaseDataActivity implements View.OnClickListener {

    private TextView addFriendTextView;
    private TextView countryTextView;
    private TextView goClassTextView;
    private TextView nameTextView;
    private TextView sendTextView;
    private TextView sexAgeTextView;
    private TextView signatureTextView;
    private TextView updateMemoTextView;
    private TextView vedioChatTextView;
    private TextView voiceChatTextView;

    private CircleImageView photoImageView;
    /**
     * These codes serve as handler message types and as activity request codes; ADD_FRIEND is both
     * the add-friend result message and the request code for the chat settings screen, so the
     * values must stay distinct from START_TO_CHAT (10).
     */
    private static final int UPDATE_MEMO = 1;
    private static final int GET_USER_INFO = 2;
    private static final int ADD_FRIEND = 3;

    /**
     * Written by the worker thread in getUserInfo and read on the main thread by setValue,
     * onClick, onResume and the dialog; it is null until the first response is parsed.
     */
    private UserInfoModel userInfoModel;
    /**
     * Set by the addFriend worker only when the response code is 101, then read by the 101 branch
     * of processHandlerMsg when the ADD_FRIEND message arrives.
     */
    private ErrorModel errorModel;
    /** 用于本地广播 */
    private LocalBroadcastManager broadcastManager;
    /** 本地广播接收器 */
    private LocalReceiver receiver;
    /** 本地广播intent过滤器 */
    private IntentFilter intentFilter;

    @Override
    public void onPageLoad() {
        getUserInfo();
    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.detail_info);
        // The receiver registered here must be unregistered in onDestroy; otherwise the manager
        // keeps a reference to this activity after it is gone.
        broadcastManager = LocalBroadcastManager.getInstance(getPageContext());
        intentFilter = new IntentFilter();
        intentFilter.addAction("Friend");
        receiver = new LocalReceiver();
        broadcastManager.registerReceiver(receiver, intentFilter);
        return false;
    }

    @Override
    public View initView() {
        // Every child view is looked up in this inflated layout before it is returned as the page
        // content.
        View contentView = View.inflate(getPageContext(), R.layout.activity_linker_user_detail, null);
        photoImageView = getViewByID(contentView, R.id.iv_photo);
        nameTextView = getViewByID(contentView, R.id.tv_nick_name);
        updateMemoTextView = getViewByID(contentView, R.id.tv_update_memo);
        sexAgeTextView = getViewByID(contentView, R.id.tv_sex_age);
        countryTextView = getViewByID(contentView, R.id.tv_details_country);
        signatureTextView = getViewByID(contentView, R.id.tv_signature);
        addFriendTextView = getViewByID(contentView, R.id.tv_add_friend);
        vedioChatTextView = getViewByID(contentView, R.id.tv_vedio_chat);
        voiceChatTextView = getViewByID(contentView, R.id.tv_voice_chat);
        sendTextView = getViewByID(contentView, R.id.tv_send_msg);
        goClassTextView = getViewByID(contentView, R.id.tv_go_class);

        return contentView;
    }

    @Override
    public void initValues() {
        // The top bar's "more" opens the chat settings (the hh_ll_top_more case of onClick).
        HHDefaultTopViewManager manager = (HHDefaultTopViewManager) getTopManager().getAvalibleManager();
        // Puts the more_whirt icon on the left of the top bar's "more" text; the icon is the only
        // thing changed on that text view.
        manager.getMoreTextView().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.more_whirt, 0, 0, 0);
        manager.getMoreLayout().setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        // All six buttons share this activity's onClick, which dispatches on the view id.
        updateMemoTextView.setOnClickListener(this);
        sendTextView.setOnClickListener(this);
        vedioChatTextView.setOnClickListener(this);
        voiceChatTextView.setOnClickListener(this);
        goClassTextView.setOnClickListener(this);
        addFriendTextView.setOnClickListener(this);

    }

    /**
     * Set when a call service is started, so the next onResume (after the call screen closes)
     * opens a chat with the same user once. The flag is cleared before the chat starts so later
     * resumes do not open it again.
     */
    private boolean is_need_tochat = false;
    @Override
    protected void onResume() {
        super.onResume();
        if(is_need_tochat){
            is_need_tochat = false;
            Intent intent = new Intent(getPageContext(), ChatActivity.class);
            intent.putExtra("userId", userInfoModel.getId());
            startActivity(intent);
        }
    }

    /** 获取用户信息 */
    private void getUserInfo() {

        // The request runs off the main thread because UserDataManager.getUserInfo returns the
        // response string directly; results reach the views only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The "id" extra of the launching intent selects whose profile is fetched.
                String userId = getIntent().getStringExtra("id");
                String responce = UserDataManager.getUserInfo(getPageContext(), userId);
                int code = JsonParse.getResponceCode(responce);
                // The model is parsed before the code is checked, so userInfoModel is replaced
                // even when the request did not succeed.
                userInfoModel = HHModelUtils.getModel("code", "result", UserInfoModel.class, responce);
                // Code 100 means success, matching processHandlerMsg; only then is the user saved
                // as a chat contact so chat screens can show the avatar and nickname.
                if (code == 100) {
                    EaseUser user = new EaseUser(userInfoModel.getId());
                    user.setAvatar(userInfoModel.getAvatar());
                    user.setNick(userInfoModel.getNickname());
                    DemoHelper.getInstance().saveContact(user);
                }
                Message msg = getNewHandlerMessage();
                msg.what = GET_USER_INFO;
                // arg1 carries the response code; processHandlerMsg reacts to 100, 101 and -1, and
                // any other code leaves the load state unchanged.
                msg.arg1 = code;

                getHandler().sendMessage(msg);
            }
        }).start();

    }

    /** 设置ui上的值 */
    private void setValue() {
        // The avatar loads through the image cache, with default_head as the placeholder image.
        HHImageUtils.getInstance(ConstantParam.IMAGE_SAVE_CACHE).loadImage(R.drawable.default_head, userInfoModel.getAvatar(), photoImageView, true);
        // A memo name (friend mark) takes precedence over the nickname; an empty or null mark
        // falls back to the nickname.
        if (TextUtils.isEmpty(userInfoModel.getFriend_mark())) {
            nameTextView.setText(userInfoModel.getNickname());
        } else {
            nameTextView.setText(userInfoModel.getFriend_mark());
        }
        EaseUser user = new EaseUser(userInfoModel.getId());
        user.setAvatar(userInfoModel.getAvatar());
        user.setNick(userInfoModel.getNickname());
        DemoHelper.getInstance().saveContact(user);
        
        // The memo button appears only for friend_type "1" or "2", so a stranger ("3") cannot set
        // a memo.
        if ("1".equals(userInfoModel.getFriend_type()) || "2".equals(userInfoModel.getFriend_type())) {
            updateMemoTextView.setVisibility(View.VISIBLE);
        } else {
            updateMemoTextView.setVisibility(View.GONE);
        }
        String sex;
        // Gender "1" gives the male label and a blue background; any other value, null included,
        // gives the female label and a pink background.
        if ("1".equals(userInfoModel.getProfile().getGender())) {
            sex = getString(R.string.man);
            sexAgeTextView.setBackgroundResource(R.drawable.wjh_shape_rectangle_blue_solid);

        } else {
            sex = getString(R.string.women);
            sexAgeTextView.setBackgroundResource(R.drawable.wjh_shape_rectangle_pink_solid);
        }

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Age is the current year minus birthday_year. A missing or unparsable birthday year
        // parses to 0, so the shown age then equals the current year number.
        int birthdayYear = WjhTypeChangeUtils.getInt(userInfoModel.getProfile().getBirthday_year(), 0);
        int age = year - birthdayYear;


        sexAgeTextView.setText(String.format(getString(R.string.sex_age_format), sex, age));
        // An empty or null country hides the country view instead of showing a blank label.
        if (TextUtils.isEmpty(userInfoModel.getProfile().getCountry())) {
            countryTextView.setVisibility(View.GONE);
        } else {
            countryTextView.setVisibility(View.VISIBLE);
            countryTextView.setText(userInfoModel.getProfile().getCountry());
        }

        if ("1".equals(userInfoModel.getFriend_type()) || "2".equals(userInfoModel.getFriend_type())) {
            updateMemoTextView.setVisibility(View.VISIBLE);
        } else {
            updateMemoTextView.setVisibility(View.GONE);
        }
        // The signature is parsed as HTML, so its markup is rendered instead of shown as raw text.
        signatureTextView.setText(Html.fromHtml(userInfoModel.getProfile().getSignature()));
        /** 如果是陌生人 显示加好友 */
        if ("3".equals(userInfoModel.getFriend_type())) {
            // For a stranger, only "add friend" and "send message" stay visible; calls and the
            // class button are hidden.
            addFriendTextView.setVisibility(View.VISIBLE);
            vedioChatTextView.setVisibility(View.GONE);
            voiceChatTextView.setVisibility(View.GONE);
            sendTextView.setVisibility(View.VISIBLE);
            goClassTextView.setVisibility(View.GONE);
        } else {
            /** 好友 */
            addFriendTextView.setVisibility(View.GONE);
            // Sending a message is offered in both branches; only the other buttons depend on the
            // relationship.
            sendTextView.setVisibility(View.VISIBLE);
            /** 是否为老师 为老师显示去听课按钮 */
            if (WjhTypeChangeUtils.getInt(userInfoModel.getProfile().getStatus(), 0) >= 3) {
                // A status that parses to 3 or more marks the viewed user as a teacher. For
                // example, "3" or "5" shows the class button instead of calls, while "2" or an
                // unparsable value (0) does not.
                vedioChatTextView.setVisibility(View.GONE);
                voiceChatTextView.setVisibility(View.GONE);
                goClassTextView.setVisibility(View.VISIBLE);
            } else {
                goClassTextView.setVisibility(View.GONE);
                /** 当前用户是否为老师 */
                String is_teacher = UserInfoUtils.getUserInfo(getPageContext(), "is_teacher");
                if ("1".equals(is_teacher)) {
                    vedioChatTextView.setVisibility(View.GONE);
                    voiceChatTextView.setVisibility(View.GONE);
                } else {
                    vedioChatTextView.setVisibility(View.VISIBLE);
                    voiceChatTextView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Adds the friend directly, without the application screen; onClick calls it only when
     * reverse_friend_type is "1". The friend id parses to 0 if it is not numeric. The progress
     * dialog shown here is dismissed in processHandlerMsg.
     */
    private void addFriend() {
        final String userAvatar = UserInfoUtils.getUserInfo(getPageContext(), "avatar");
        final String nickName = UserInfoUtils.getUserInfo(getPageContext(), "nickname");
        final int friendId = WjhTypeChangeUtils.getInt(userInfoModel.getId(), 0);
        HHTipUtils.getInstance().showProgressDialog(getPageContext(), R.string.adding);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The request sends both sides' nicknames and avatars, the logged-in user's read
                // from stored info and the other user's from the loaded profile.
                String result = UserDataManager.addFriend(getPageContext(), nickName, userAvatar, friendId, userInfoModel.getNickname(),
                        userInfoModel.getAvatar());
                int code = JsonParse.getResponceCode(result);

                HHLog.i("chh", "result ==" + result);

                if (code == 101) {
                    // The error is stored in a field before the message is sent, so the handler
                    // can show its text for code 101.
                    errorModel = JsonParse.getErrorModel(result);
                }

                // The parsed contact travels in msg.obj and is used only when the code is 100.
                ContactListModel contactListModel = HHModelUtils.getModel("code", "result", ContactListModel.class, result);
                Message msg = getNewHandlerMessage();
                msg.what = ADD_FRIEND;
                msg.arg1 = code;
                msg.obj = contactListModel;
                sendHandlerMessage(msg);

            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled screen changes nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_MEMO:
                    // An empty memo shows the nickname again. The memo is also written to the
                    // local contacts database so other screens pick it up.
                    nameTextView.setText(TextUtils.isEmpty(data.getStringExtra("memo")) ? userInfoModel.getNickname() : data.getStringExtra("memo"));
                    ContactsDao dao = new ContactsDao(getPageContext());
                    dao.editMark(userInfoModel.getId(), data.getStringExtra("memo"));
                    break;
                case START_TO_CHAT:
                    // When the chat returns RESULT_OK, this profile page closes as well.
                    finish();
                    break;
                // After the friend was deleted in the chat settings, reload to show a stranger's buttons.
                case ADD_FRIEND:
                    // Reloading fetches the current friend_type, so setValue shows the buttons for
                    // the new relationship.
                    getUserInfo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Request code for ChatActivity, used by the send button and the broadcast dialog.
     */
    private final int START_TO_CHAT = 10;

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_send_msg:

                // The chat receives the id, avatar, nickname and friend_type of the viewed user.
                intent = new Intent(getPageContext(), ChatActivity.class);
                intent.putExtra("userId", userInfoModel.getId());
                intent.putExtra("avatar", userInfoModel.getAvatar());
                intent.putExtra("nickname", userInfoModel.getNickname());
                intent.putExtra("friend_type", userInfoModel.getFriend_type());
                startActivityForResult(intent, START_TO_CHAT);
                break;
            case R.id.tv_vedio_chat:
                // A transmitted message with action USER_INFO goes to the callee before the video
                // call service starts; the flag makes the return from the call open the chat.
                SendTransmittedMessage.sendMessage(userInfoModel.getId(), false, getPageContext(), GetTransmittedMessage.Action.USER_INFO.toString());
                intent = new Intent(getPageContext(), VideoCallService.class);
                intent.putExtra("username", userInfoModel.getId());
                intent.putExtra("isComingCall", false);
                is_need_tochat = true;
                startService(intent);
                break;
            case R.id.tv_add_friend:
                /** 对方已添加该好友,直接加好友,否则打开申请界面 */
                if ("1".equals(userInfoModel.getReverse_friend_type())) {
                    addFriend();
                } else {
                    intent = new Intent(getPageContext(), AddFriendActivity.class);
                    intent.putExtra("friend_id", userInfoModel.getId());
                    startActivity(intent);
                }
                break;
            case R.id.tv_update_memo:
                // The memo editor opens with mark 6 and the current memo prefilled, and its result
                // returns as the "memo" extra handled under UPDATE_MEMO.
                intent = new Intent(getPageContext(), WjhUpdateCommonActivity.class);
                intent.putExtra("mark", 6);
                intent.putExtra("title", getString(R.string.update_memo));
                intent.putExtra("hint", getString(R.string.input_memo));
                intent.putExtra("mark_name", userInfoModel.getFriend_mark());
                intent.putExtra("fid", userInfoModel.getId());
                intent.putExtra("sure", getString(R.string.sure));
                startActivityForResult(intent, UPDATE_MEMO);
                break;
            case R.id.tv_go_class:
                // The teacher details page receives the user's id and nickname.
                intent = new Intent(getPageContext(), WjhTeacherDetailsActivity.class);
                intent.putExtra("id", userInfoModel.getId());
                intent.putExtra("name", userInfoModel.getNickname());
                startActivity(intent);
                break;
            case R.id.tv_voice_chat:
                // Voice calls follow the same steps as video calls, but use VoiceCallSerVice.
                SendTransmittedMessage.sendMessage(userInfoModel.getId(), false, getPageContext(), GetTransmittedMessage.Action.USER_INFO.toString());
                intent = new Intent(getPageContext(), VoiceCallSerVice.class);
                intent.putExtra("username", userInfoModel.getId());
                intent.putExtra("isComingCall", false);
                is_need_tochat = true;
                startService(intent);
                break;
            case R.id.hh_ll_top_more:
                // The top bar stays clickable before the profile loads, so a null model skips
                // opening the settings.
                if (userInfoModel == null) {
                    break;
                }
                Intent setIntent = new Intent(getPageContext(), LinkerChatSetingActivity.class);
                setIntent.putExtra("id",userInfoModel.getId());
                // Started with ADD_FRIEND as its request code; onActivityResult reloads on its result.
                startActivityForResult(setIntent, ADD_FRIEND);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initOnCreate.
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissed for every message type, so a load result also closes any progress dialog still
        // showing.
        HHTipUtils.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case GET_USER_INFO:
                switch (msg.arg1) {
                    case 100:
                        // Success shows the content and fills the views; codes 101 and -1 both
                        // mark the page as failed.
                        changeLoadState(HHLoadState.SUCCESS);
                        setValue();
                        break;
                    case 101:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                }

                break;
            case ADD_FRIEND:
                HHTipUtils.getInstance().dismissProgressDialog();
                switch (msg.arg1) {
                    case 100:
                        // On success the contact is stored locally and an AGREE_USER_APPLY
                        // transmitted message goes to the new friend's id.
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.apply_send_su);
                        ContactListModel c = (ContactListModel) msg.obj;
                        ContactsDao dao = new ContactsDao(getPageContext());
                        dao.addContacts(c);
                        /** 发送透传消息 */
                        SendTransmittedMessage.sendMessage(c.getFriend_id(), false, getPageContext(), GetTransmittedMessage.Action.AGREE_USER_APPLY.toString());

                        break;
                    case 101:
                        // Shows the error text that the worker parsed into errorModel.
                        HHTipUtils.getInstance().showToast(getPageContext(), errorModel.getMessage());
                        break;
                    case -1:
                        // Code -1 shows the generic network error message.
                        HHTipUtils.getInstance().showToast(getPageContext(), R.string.hh_net_error);
                        break;
                }
                break;
        }
    }

    /**
     * 显示对话框
     * 
     * @param msg 对话框内容
     */
    private void showDialog(String msg) {
        // Confirming opens the chat with the same extras as the send button and the START_TO_CHAT
        // request code; the other button only dismisses the dialog.
        DialogUtils.showOptionDialog(getPageContext(), msg, getString(R.string.tip), getString(R.string.sure), new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                Intent intent = new Intent(getPageContext(), ChatActivity.class);
                intent.putExtra("userId", userInfoModel.getId());
                intent.putExtra("avatar", userInfoModel.getAvatar());
                intent.putExtra("nickname", userInfoModel.getNickname());
                intent.putExtra("friend_type", userInfoModel.getFriend_type());
                startActivityForResult(intent, START_TO_CHAT);
            }
        }, new OnOptionDialogClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }, true);
    }

    /**
     * Receives broadcasts with the "Friend" action sent through LocalBroadcastManager, so only
     * broadcasts from inside this app process reach it.
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "msg" extra becomes the dialog text; confirming reads userInfoModel, so it needs
            // a loaded profile.
            showDialog(intent.getStringExtra("msg"));
        }
    }

}
