/*
 * Sets up the chat SDK and routes its events. Received messages become notifications unless muted.
 * Command messages go to GetTransmittedMessage. Friend invitations are saved through
 * InviteMessgeDao and raise the unread count. Incoming calls start a voice or video call service.
 * The current chat user's name is kept in SharedPreferences, and DemoDBManager names its database
 * after it, so logout closes that database before clearing the name. init must run first, since
 * the stored application context and the initialized SDK are used throughout.
 */
package com.weltavia.chat.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.weltavia.chat.activity.ChatActivity;
import com.weltavia.chat.db.DemoDBManager;
import com.weltavia.chat.db.InviteMessgeDao;
import com.weltavia.chat.db.UserDao;
import com.weltavia.chat.domain.InviteMessage;
import com.weltavia.chat.transmittedManger.GetTransmittedMessage;
import com.weltavia.easeui.controller.EaseUI;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.easeui.utils.EaseUserUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.NewFriendListActivity;
import com.weltavia.linker.db.NoDisturbDao;
import com.weltavia.linker.service.VideoCallService;
import com.weltavia.linker.service.VoiceCallSerVice;
import com.weltavia.linker.utils.UserInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 聊天 SDK 的入口：初始化、登录状态、当前用户、聊天用户缓存，并接收消息、透传消息、好友申请和来电
 */
public class DemoHelper {
    /**
     * One id is used for every notification here, so each new one replaces the last instead of
     * stacking.
     */
    public static final int NOTIFY_ID = 10001;
    private static DemoHelper instance;
    /**
     * 通话服务开着时为 true
     */
    public boolean isVoiceCalling;
    private Context appContext;
    private UserProfileManager userProfileManager;
    private Context callReceiverContext;

    private DemoHelper() {
    }

    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        EMClient.getInstance().init(appContext, new EMOptions());
        // EaseUI asks this provider for names and avatars; it reads the current user's local
        // database and may return null for unknown users.
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return new UserDao(appContext).getContact(username);
            }
        });
        registerListeners();
    }

    /**
     * 一个进程只需一个：再次 init（换了 Context）时不重复登记
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                notifyNewMessage(message);
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                // Command messages are not notified; each is handed to GetTransmittedMessage with
                // the application context.
                GetTransmittedMessage.getIntence(appContext).revicerMessage(message);
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    private void registerListeners() {
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                InviteMessgeDao dao = new InviteMessgeDao(appContext);
                // Earlier requests from this sender are removed first, so the list keeps one row
                // per sender.
                dao.deleteMessage(username);
                InviteMessage msg = new InviteMessage();
                msg.setFrom(username);
                msg.setTime(System.currentTimeMillis());
                msg.setReason(reason);
                msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
                dao.saveMessage(msg);
                // Read-modify-write: a stored count of 2 becomes 3, and a repeated invitation from
                // the same sender still adds one.
                dao.saveUnreadMessageCount(dao.getUnreadMessagesCount() + 1);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(Constant.ACTION_CONTACT_CHANAGED));
                Intent intent = new Intent(appContext, NewFriendListActivity.class);
                // NEW_TASK is needed because the activity is launched from the application
                // context, not from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                showNotification(appContext.getString(R.string.new_friend), reason, intent);
            }

            @Override
            public void onContactAdded(String username) {
            }

            @Override
            public void onContactDeleted(String username) {
            }

            @Override
            public void onFriendRequestAccepted(String username) {
            }

            @Override
            public void onFriendRequestDeclined(String username) {
            }
        });
        // 已登录时来电：打开通话服务接听；同一个 Context 只登记一次（再次 init 时不重复登记）
        if (callReceiverContext != appContext) {
            callReceiverContext = appContext;
            IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
            appContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast's type extra picks the service: video gives VideoCallService,
                    // and anything else, including a missing type, gives the voice service.
                    Intent service = new Intent(context, "video".equals(intent.getStringExtra("type"))
                            ? VideoCallService.class : VoiceCallSerVice.class);
                    service.putExtra("username", intent.getStringExtra("from"));
                    service.putExtra("isComingCall", true);
                    context.startService(service);
                }
            }, callFilter);
        }
    }

    /**
     * 新消息通知：正在看这个会话、该会话设了免打扰或处在免打扰时段时不通知
     */
    private void notifyNewMessage(EMMessage message) {
        boolean isSingle = message.getChatType() == EMMessage.ChatType.Chat;
        // The conversation key is the sender in single chats and the group id (the message's
        // recipient) in group chats.
        String from = isSingle ? message.getFrom() : message.getTo();
        ChatActivity chatActivity = ChatActivity.activityInstance;
        if (chatActivity != null && from.equals(chatActivity.getToChatUsername())) {
            return;
        }
        String userId = UserInfoUtils.getUserInfo(appContext, "id");
        // Per-conversation mute is looked up by the current user id, the conversation id and the
        // chat type's string form; the value 1 mutes it.
        if ("1".equals(new NoDisturbDao(appContext).getDisturbType(userId, from, message.getChatType() + "")) || isQuietTime()) {
            return;
        }
        // The name shown is the sender's nickname even in group chats, falling back to the sender
        // id when no nickname is stored.
        EaseUser user = EaseUserUtils.getUserInfo(message.getFrom());
        String nick = user == null || user.getNick() == null ? message.getFrom() : user.getNick();
        Intent intent = new Intent(appContext, ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userId", from);
        // ChatActivity receives the conversation id, and 1 for a single chat or 2 for a group
        // chat.
        intent.putExtra("chatType", isSingle ? 1 : 2);
        showNotification(appContext.getString(R.string.app_name), String.format(appContext.getString(R.string.chat_new_message), nick), intent);
    }

    /**
     * 免打扰时段，如 22:00 到 07:00 跨过零点
     */
    private boolean isQuietTime() {
        // Quiet time is off unless the setting is exactly 1; when it is on, both times must be
        // stored, since they are compared directly.
        if (!"1".equals(UserInfoUtils.getUserInfo(appContext, "not_distrub_is_open"))) {
            return false;
        }
        // Zero-padded HH:mm strings sort in the same order as the times, so string comparison is
        // enough.
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        String start = UserInfoUtils.getUserInfo(appContext, "not_distrub_start_time");
        String end = UserInfoUtils.getUserInfo(appContext, "not_distrub_end_time");
        // Same-day window: 13:00 to 14:00 is quiet at 13:30 but not at 14:00, because the end is
        // exclusive; equal start and end times give no quiet time.
        if (start.compareTo(end) <= 0) {
            return now.compareTo(start) >= 0 && now.compareTo(end) < 0;
        }
        // Window past midnight: 22:00 to 07:00 is quiet at 23:30 (after the start) and at 06:59
        // (before the end), but not at 12:00.
        return now.compareTo(start) >= 0 || now.compareTo(end) < 0;
    }

    private void showNotification(String title, String text, Intent intent) {
        int defaults = 0;
        // Sound and vibration stay on unless their setting is exactly 0, so a missing setting
        // enables them.
        if (!"0".equals(UserInfoUtils.getUserInfo(appContext, "voice_is_open"))) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (!"0".equals(UserInfoUtils.getUserInfo(appContext, "vibrate_is_open"))) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // its extras, so a tap opens the target of the latest notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setSmallIcon(R.drawable.default_head)
                .setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFY_ID, builder.build());
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * 退出聊天登录，关掉该用户的聊天数据库
     */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        EMClient.getInstance().logout(unbindToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Order matters: the database closes first, so the next getDb opens a file for the
                // next user instead of reusing this user's file.
                DemoDBManager.getInstance().closeDB();
                setCurrentUserName("");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                // On failure the user's database and name are left as they were.
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public void saveContact(EaseUser user) {
        new UserDao(appContext).saveContact(user);
    }

    public void setCurrentUserName(String username) {
        // commit writes synchronously, so getCurrentUsernName sees the new name right after this
        // call.
        appContext.getSharedPreferences("chat_helper", Context.MODE_PRIVATE).edit().putString("current_user", username).commit();
    }

    public String getCurrentUsernName() {
        return appContext.getSharedPreferences("chat_helper", Context.MODE_PRIVATE).getString("current_user", "");
    }

    public synchronized UserProfileManager getUserProfileManager() {
        if (userProfileManager == null) {
            userProfileManager = new UserProfileManager();
        }
        return userProfileManager;
    }

    /**
     * 当前用户在聊天里显示的昵称和头像
     */
    public class UserProfileManager {

        public void updateCurrentUserNickName(String nickName) {
            // Loads the stored row, or a fresh user, so that other fields are kept; saveContact
            // then replaces the whole row.
            EaseUser me = getCurrentUser();
            me.setNick(nickName);
            saveContact(me);
        }

        /**
         * 头像存成本地文件，聊天里用它显示
         */
        public void uploadUserAvatar(byte[] data) {
            EaseUser me = getCurrentUser();
            // One file per user in the app's files directory; a new upload overwrites it.
            File file = new File(appContext.getFilesDir(), "avatar_" + me.getUsername());
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
                // The row records the absolute path only after the bytes are written; an
                // IOException leaves the stored avatar unchanged.
                me.setAvatar(file.getAbsolutePath());
                saveContact(me);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private EaseUser getCurrentUser() {
            String username = getCurrentUsernName();
            EaseUser me = new UserDao(appContext).getContact(username);
            // Falls back to a new user holding just the name when no row exists, so callers never
            // get null here.
            return me == null ? new EaseUser(username) : me;
        }
    }
}
