/*
 * Dispatches incoming command messages by their action string to local updates. Group field
 * changes are written through GroupDao, and profile cards go into UserDao and ContactsDao.
 * Accepted friend requests add a contact, send a broadcast and show a notification; group join
 * applications are stored as invites with a notification; recalls remove a message and insert a
 * recall notice. getIntence returns a lazily created shared instance and replaces the static
 * context on every call, so it must run before revicerMessage, whose DAOs and notifications all
 * use that context. Action strings must equal enum constant names, and each value attribute is
 * keyed by the lower-cased action name, matching what SendTransmittedMessage writes.
 */
package com.weltavia.chat.transmittedManger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.weltavia.chat.db.InviteMessgeDao;
import com.weltavia.chat.db.UserDao;
import com.weltavia.chat.domain.InviteMessage;
import com.weltavia.chat.model.Constant;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.easeui.utils.EaseCommonUtils;
import com.weltavia.easeui.utils.EaseUserUtils;
import com.weltavia.linker.R;
import com.weltavia.linker.activity.NewFriendListActivity;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.db.ShieldDao;
import com.weltavia.linker.model.ContactListModel;

/**
 * 接收到透传消息的处理方法
 */

public class GetTransmittedMessage {
    /**
     * Shared instance, created on the first getIntence call and reused afterwards.
     */
    public static GetTransmittedMessage getTransmittedMessage;
    /**
     * Static and overwritten by every getIntence call, so handlers use the context of the most
     * recent caller.
     */
    public static Context mContext;
    private static final String TAG = "GetTransmittedMessage";

    public static GetTransmittedMessage getIntence(Context context) {
        if (getTransmittedMessage == null) {
            getTransmittedMessage = new GetTransmittedMessage();
        }
        mContext = context;
        return getTransmittedMessage;
    }


    public void revicerMessage(EMMessage message) {
        // The body is cast to EMCmdMessageBody, so callers must pass command messages only.
        EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
        String action=cmdMsgBody.action();
        Action act;
        try {
            // valueOf matches exact, case-sensitive constant names; for example "group_name" or an
            // unknown action is logged and ignored instead of throwing.
            act = Action.valueOf(action);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "revicerMessage: unknown action " + action);
            return;
        }
        switch (act){
            case GROUP_NAME:

                GroupDao groupDao = new GroupDao(mContext);
                // For group field changes the group id is the message's recipient, because
                // SendTransmittedMessage addresses these commands to the group id.
                String group_id = message.getTo();
                Log.i("cyb", "GROUP_NAME   message.getFrom()==" + message.getFrom() + "message.getto()" + message.getTo());
                try {
                    // The key is the lower-cased action, e.g. GROUP_NAME gives "group_name", the
                    // same key the sender sets. A missing attribute throws HyphenateException,
                    // which is printed and leaves the group row unchanged; the cases below follow
                    // the same pattern.
                    String group_name = message.getStringAttribute(action.toString().toLowerCase());
                    groupDao.editGroupName(group_id, group_name);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                break;
            case GROUP_AVATAR:
                GroupDao group_avatar = new GroupDao(mContext);
                String to = message.getTo();
                try {
                    String group_name = message.getStringAttribute(action.toString().toLowerCase());
                    group_avatar.editGroupAvatar(to, group_name);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                break;
            case GROUP_COVER:
                GroupDao group_cover = new GroupDao(mContext);
                String to1 = message.getTo();
                try {
                    String group_name = message.getStringAttribute(action.toString().toLowerCase());
                    group_cover.editGroupCover(to1, group_name);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                break;
            case USER_INFO:
                reciverUserInfo(message);
                break;
            // Unlike the other group cases, the group id is read from the "group_em_id" attribute,
            // because this command can be addressed to a single user, whose id is then in "to".
            // The new value sits under "group_usertype_change".
            case GROUP_USERTYPE_CHANGE:
                GroupDao group_usertype = new GroupDao(mContext);
                try {
                    String to12 = message.getStringAttribute(action.toString().toLowerCase());
                    String group_em_id = message.getStringAttribute("group_em_id");
                    group_usertype.editUserType(group_em_id, to12);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                break;
            case GROUP_DESCRIPTION:
                GroupDao group_des = new GroupDao(mContext);
                String to0 = message.getTo();
                try {
                    String group_description = message.getStringAttribute(action.toString().toLowerCase());
                    group_des.editGroupDes(to0, group_description);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                break;
            case GROUP_NOTICE:
                GroupDao group_notice = new GroupDao(mContext);
                String to2 = message.getTo();
                try {
                    String group_description = message.getStringAttribute(action.toString().toLowerCase());
                    group_notice.editGroupNotice(to2, group_description);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                break;
            case GROUP_CATEGORY:
                GroupDao group_category = new GroupDao(mContext);
                String to3 = message.getTo();
                try {
                    String group_description = message.getStringAttribute(action.toString().toLowerCase());
                    group_category.editGroupClazz(to3, group_description);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                break;
            case GROUP_COUNT:
                GroupDao group_count = new GroupDao(mContext);
                String to4 = message.getTo();
                try {
                    String group_description = message.getStringAttribute(action.toString().toLowerCase());
                    group_count.editGroupCount(to4, group_description);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                break;
            case GROUP_CONDITION:
                GroupDao group_condition = new GroupDao(mContext);
                String to5 = message.getTo();
                try {
                    String group_description = message.getStringAttribute(action.toString().toLowerCase());
                    group_condition.editGroupCondition(to5, group_description);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                break;
            case AGREE_USER_APPLY:
                reciverFriendApplySuccess(message);
                break;
            case GROUP_APPLY_JOIN:
                Log.i(TAG, "GROUP_APPLY_JOIN");
                GroupDao joinGroupDao = new GroupDao(mContext);
                String group_id_apply = message.getTo();
                String from = message.getFrom();
               // The invite is recorded only when the local user's stored type in this group is
               // "1" or "2"; any other value, including null, drops the application silently.
               String user_type= joinGroupDao.getGroupUserTypet(group_id_apply);
                if("1".equals(user_type) || "2".equals(user_type)){
                    try {
                        String group_apply = message.getStringAttribute(action.toString().toLowerCase());
                        String group_name = joinGroupDao.getGroupName(group_id_apply);
                        // Invite record: sender id, current time, group id and name, the
                        // applicant's text as reason, and status BEAPPLYED.
                        InviteMessage msg = new InviteMessage();
                        msg.setFrom(from);
                        msg.setTime(System.currentTimeMillis());
                        msg.setGroupId(group_id_apply);
                        msg.setGroupName(group_name);
                        msg.setReason(group_apply);
                        msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);

                        InviteMessgeDao dao = new InviteMessgeDao(mContext);
                        // 挂起一个intent，点击通知后，启动新的好友申请页面
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        // NEW_TASK is set because the activity may be started from a non-activity
                        // context through the notification.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(mContext, NewFriendListActivity.class);
                        EaseUser easeUser = EaseUserUtils.getUserInfo(from);
                        String user_name = null;
                        if (easeUser != null) {
                            ContactsDao contactsDao = new ContactsDao(mContext);
                            String mark = contactsDao.getMark(from);
                            user_name = TextUtils.isEmpty(mark) ? easeUser.getNick() : mark;
                        }
                        // The notification text formats the raw sender id and the group name into
                        // the group_apply_user string.
                        String st3 = String.format(mContext.getString(R.string.group_apply_user), from, group_name);
                        dao.saveMessage(msg);
                        dao.saveUnreadMessageCount(1);
                        showNotiFation(mContext.getString(R.string.group_apply), st3, intent);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REVOKE_FLAG:
                try {
                    String from1 = message.getFrom();
                    EaseUser revokeUser = EaseUserUtils.getUserInfo(from1);
                    String user_name = revokeUser != null ? revokeUser.getNick() : from1;
                    String msg_id_revokeFlag = message.getStringAttribute("msgId");
                    // 判断接收消息类型：1 为单聊，2 为群聊
                    int messageType = message.getChatType() == EMMessage.ChatType.Chat ? 1 : 2;
                    String notifier;
                    // In a single chat the conversation is keyed by the sender, since "to" is the
                    // local user; in a group it is keyed by the group id in "to".
                    if (messageType == 1) {
                        notifier = message.getFrom();
                    } else {
                        notifier = message.getTo();
                    }
                    // Passing true creates the conversation if it does not exist locally, so the
                    // recall notice can still be stored.
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(notifier, EaseCommonUtils.getConversationType(messageType), true);
                    // Removes the original by the id in "msgId", the attribute sendCancelMessage
                    // sets.
                    conversation.removeMessage(msg_id_revokeFlag);
                    ContactsDao contactsDao = new ContactsDao(mContext);
                    String mark = contactsDao.getMark(from1);
                    // Display name order: contact mark, then the user's nickname, then the raw
                    // sender id when no user info exists.
                    if (TextUtils.isEmpty(mark)) {
                        mark = user_name;
                    }
                    String msg_user = String.format(mContext.getString(R.string.user_cancel_msg), mark);
                    // The notice is created as an outgoing text message to the conversation,
                    // flagged with the recall attribute, marked SUCCESS, and saved locally with
                    // saveMessage rather than sent.
                    EMMessage revokeFlag = EMMessage.createTxtSendMessage(msg_user, notifier);
                    if (messageType == 2) {
                        revokeFlag.setChatType(EMMessage.ChatType.GroupChat);
                    }
                    revokeFlag.setAttribute(Constant.MESSAGE_ATTR_IS_CANCEL_MSG, true);
                    revokeFlag.setStatus(EMMessage.Status.SUCCESS);
                    Log.i(TAG, "revicerMessage: 收到撤回消息");
                    EMClient.getInstance().chatManager().saveMessage(revokeFlag);

                    // "cancel_msg" makes an open ChatActivity refresh its fragment so the removal
                    // and the notice appear.
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                    Intent broadcastIntent = new Intent("cancel_msg");
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

                break;
        }

    }

    /**
     * 接收到个人名片
     */
    private void reciverUserInfo(EMMessage message) {
        // Reads the five profile attributes written by the profile-card sendMessage. All reads
        // happen before any save, so a card missing any attribute is logged and nothing is stored.
        // Otherwise the card is written both as an EaseUser in UserDao and as a row update in
        // ContactsDao.
        try {
            String first_letter = message.getStringAttribute("first_letter");
            String friend_id = message.getStringAttribute("friend_id");
            String friend_avatar = message.getStringAttribute("friend_avatar");
            String friend_nickname = message.getStringAttribute("friend_nickname");
            String is_teacher = message.getStringAttribute("is_teacher");

            EaseUser easeUser = new EaseUser(friend_id);
            easeUser.setAvatar(friend_avatar);
            easeUser.setNick(friend_nickname);

            UserDao dao = new UserDao(mContext);
            dao.saveContact(easeUser);

            ContactsDao contactsDao = new ContactsDao(mContext);
            contactsDao.updataContact(friend_id,friend_avatar,friend_nickname,is_teacher,first_letter);
            Log.i(TAG, "收到透传消息 reciverUserInfo  friend_avatar==" + friend_avatar);

        } catch (HyphenateException e) {
            Log.i(TAG, "收到透传消息 reciverUserInfo e=-=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handles an accepted friend request, using the same five profile attributes as a profile
     * card; a missing attribute stops the whole handler before the broadcast.
     */
    private void reciverFriendApplySuccess(EMMessage message) {
        try {
            //透传接到了 同意了好友申请
            String friend_id = message.getStringAttribute("friend_id");
            String friend_avatar = message.getStringAttribute("friend_avatar");
            String friend_nickname = message.getStringAttribute("friend_nickname");
            String is_teacher = message.getStringAttribute("is_teacher");
            String first_letter = message.getStringAttribute("first_letter");

            //发广播用户已经接受了好友申请
            LocalBroadcastManager manger = LocalBroadcastManager.getInstance(mContext);
            Intent intent = new Intent();
            intent.setAction("applySu");
            intent.putExtra("userId", friend_id);
            manger.sendBroadcast(intent);

            //添加好友数据
            ContactsDao contactsDao = new ContactsDao(mContext);
            ContactListModel contactListModel = new ContactListModel();
            contactListModel.setFriend_avatar(friend_avatar);
            contactListModel.setFriend_id(friend_id);
            contactListModel.setType("1");
            contactListModel.setFriend_nickname(friend_nickname);
            contactListModel.setIs_teacher(is_teacher);
            contactListModel.setFirst_letter(first_letter);
            // The friend is stored with type "1" and then removed from ShieldDao by id.
            contactsDao.addContacts(contactListModel);
            ShieldDao shieldDao = new ShieldDao(mContext);
            shieldDao.delShiled(friend_id);

            Intent sistemIntent = new Intent(Intent.ACTION_MAIN);
            sistemIntent.setClass(mContext, NewFriendListActivity.class);
            String new_friend=mContext.getString(R.string.new_friend);
            String hint_new_friend=String.format(mContext.getString(R.string.hint_new_friend),friend_nickname);
            // A null intent is passed, so this notification has no tap action.
            showNotiFation(new_friend, hint_new_friend, null);

            Log.i(TAG, "收到透传消息reciverFriendApplySuccess");
        } catch (HyphenateException e) {
            Log.i(TAG, "收到透传消息reciverFriendApplySuccess  e=-=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Both branches set the same title, text, ticker, defaults and icon; only a non-null intent
     * adds a PendingIntent with request code R.string.app_name and FLAG_UPDATE_CURRENT, so later
     * calls replace that pending intent's extras.
     */
    private void showNotiFation(String group_name, String str, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        if (intent == null) {
            mBuilder.setContentTitle(group_name)
                    .setContentText(str)
                    .setTicker(str)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.default_head);
        } else {
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentTitle(group_name)
                    .setContentText(str)
                    .setTicker(str)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.default_head)
                    .setContentIntent(pendingIntent);
        }
        // The fixed id 10002 makes each notification from this class replace the previous one.
        mNotificationManager.notify(10002, mBuilder.build());
    }

    /**
     * Constant names are the action strings carried on the wire, and their lower-cased forms are
     * the attribute keys, so renaming a constant changes both what is sent and what is accepted.
     */
    public static enum Action {
        USER_INFO,    //个人名片
        AGREE_USER_APPLY,   //同意好友申请
        GROUP_COVER,
        GROUP_AVATAR, // 群组头像
        GROUP_NAME,//群组名称
        GROUP_DESCRIPTION, //群描述
        GROUP_NOTICE,      //群公告
        GROUP_CATEGORY,    //行业
        GROUP_COUNT,
        GROUP_CONDITION,
        GROUP_USERTYPE_CHANGE,  //角色
        GROUP_APPLY_JOIN,
        REVOKE_FLAG//消息撤回
    }
}
