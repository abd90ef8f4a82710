/*
 * Hosts the chat screen for one user or group whose id arrives in the "userId" extra. On creation
 * it sends the local user's profile card to that id as a command message, attaches a ChatFragment
 * that receives the launching extras, and registers a local broadcast receiver. The receiver turns
 * "clean_chat" and "cancel_msg" into a fragment refresh, "join" into clearing the tourist flag,
 * and "applySu" into a fragment call for the matching single chat. On destroy, a user still marked
 * as tourist is passed to DelTouristFromGroupService.
 */
package com.weltavia.chat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.weltavia.chat.fragement.ChatFragment;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.chat.transmittedManger.SendTransmittedMessage;
import com.weltavia.easeui.ui.EaseChatFragment;
import com.weltavia.linker.R;
import com.weltavia.linker.service.DelTouristFromGroupService;
import com.weltavia.linker.utils.UserInfoUtils;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no chat screen is alive.
     */
    public static ChatActivity activityInstance;
    private EaseChatFragment chatFragment;
    public String toChatUsername;
    /**
     * Read from the "is_tourist" extra and cleared by the "join" broadcast; onDestroy reads it to
     * decide whether to start the removal service.
     */
    public boolean is_tourist =false;//当前用户是否为游客
    private LocalReceiver localReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.em_activity_chat);
        activityInstance = this;
        //聊天人或群id
        toChatUsername = getIntent().getExtras().getString("userId");
        is_tourist=getIntent().getBooleanExtra("is_tourist",false);

        chatFragment = new ChatFragment();
        // A missing extra defaults to 1 (single chat); values other than 1 or 2 send no profile
        // card at all.
        int chatType=getIntent().getIntExtra("chatType",1);
        // 1 为单聊，2 为群聊
        if(chatType==1){
            SendTransmittedMessage.sendMessage(toChatUsername,false,this, GetTransmittedMessage.Action.USER_INFO.toString());
        }else if(chatType==2){
            // Same card sent with GroupChat type, so the group rather than one user receives it.
            SendTransmittedMessage.sendMessage(toChatUsername,true,this, GetTransmittedMessage.Action.USER_INFO.toString());
        }
        //传入参数
        chatFragment.setArguments(getIntent().getExtras());
        // The fragment gets the whole extras bundle, including userId and chatType.
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        // Registered after the fragment is added, because every receiver branch calls into
        // chatFragment.
        registerLocalBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so teardown does nothing when registration never ran.
        unRegisterLocalBroadcastReceiver();
        activityInstance = null;
        Log.i("cyb","onDestroy is_tourist=="+is_tourist);
        // The service receives this chat's id as group_id and the stored user id as user_id.
        if(is_tourist){
            Intent danleIntent = new Intent();
            danleIntent.setClass(this, DelTouristFromGroupService.class);
            danleIntent.putExtra("group_id",toChatUsername);
            danleIntent.putExtra("user_id", UserInfoUtils.getUserInfo(this,"id"));
            startService(danleIntent);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 点击notification bar进入聊天页面，保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        // Same conversation: stay on this screen and scroll the fragment when "position" is
        // positive (a missing extra gives 0 and does nothing). Different id: finish and restart
        // with the new intent, so only one chat screen exists.
        if (toChatUsername.equals(username)) {
            super.onNewIntent(intent);
            int position = intent.getIntExtra("position",0);
            if (position > 0) {
                chatFragment.refreshSeekTo(position);
            }
        } else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first, then the activity finishes.
        chatFragment.onBackPressed();
        super.onBackPressed();
    }

    public String getToChatUsername(){
        return toChatUsername;
    }
    public String getToChatUserAvatar(){
        // Avatar and nickname are read from the launching intent on every call, not cached.
        return getIntent().getExtras().getString("avatar");
    }
    public String getToChatUserNickname(){
        return getIntent().getExtras().getString("nickname");
    }

    private void registerLocalBroadcastReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("clean_chat");
        intentFilter.addAction("cancel_msg");
        intentFilter.addAction("join");
        intentFilter.addAction("applySu");
        localReceiver = new LocalReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    private void unRegisterLocalBroadcastReceiver() {
        if (localBroadcastManager != null && localReceiver != null) {
            localBroadcastManager.unregisterReceiver(localReceiver);
        }
    }

    class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // "cancel_msg" falls through to "clean_chat", so both refresh the fragment.
            switch (intent.getAction()) {
                case "cancel_msg":
                case "clean_chat":
                    chatFragment.refresh();
                    break;
                case "join":
                    is_tourist=false;
                    chatFragment.haveJoin();
                    break;
                case "applySu":
                    // Chat type comes from this activity's own intent, not the broadcast; applySu
                    // runs only in a single chat whose peer id equals the broadcast's userId.
                    int chatType=getIntent().getIntExtra("chatType",1);
                    if(chatType==1&&toChatUsername.equals(intent.getStringExtra("userId"))){
                        chatFragment.applySu();
                    }
                    break;
            }
        }
    }
}
