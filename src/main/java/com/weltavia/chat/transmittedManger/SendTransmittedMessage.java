/*
 * Builds and immediately sends command messages through EMClient's chat manager, carrying the
 * action strings and attributes that GetTransmittedMessage reads on the receiving side. The
 * profile-card overload attaches the local user's id, avatar, nickname, is_teacher flag and a
 * pinyin initial. The value overloads put one value under the lower-cased action name, plus
 * "group_em_id" when a group id applies. sendCancelMessage carries the recalled message id under
 * "msgId", and the text overload sends a group text flagged with the recall attribute.
 */
package com.weltavia.chat.transmittedManger;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.weltavia.chat.model.Constant;
import com.weltavia.linker.utils.PinYinUtils;
import com.weltavia.linker.utils.UserInfoUtils;

/**
 * 发送透传消息的方法
 */

public class SendTransmittedMessage {
    /**
     * 发送消息时自动添加个人名片
     */
    public static void sendMessage(String username, boolean is_group, Context context,String action){
        // Chat type is set to GroupChat only when is_group is true; otherwise the message keeps
        // its default single-chat type.
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        if (is_group)
             cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        String is_teacher =UserInfoUtils.getUserInfo(context,"is_teacher");
        String id=UserInfoUtils.getUserInfo(context,"id");
        String avatar=UserInfoUtils.getUserInfo(context,"avatar");
        String nickName=UserInfoUtils.getUserInfo(context,"nickname");

        // The stored nickname must be non-null and non-empty, since its first character is taken
        // and converted by PinYinUtils to a head letter for the receiver's contact sorting.
        String first_letter=nickName.substring(0,1);
        PinYinUtils pinyinUtils=new PinYinUtils();
        first_letter=pinyinUtils.getPinYinHeadChar(first_letter);

        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        cmdMsg.setTo(username);
        cmdMsg.addBody(cmdBody);
        cmdMsg.setAttribute("first_letter",first_letter);
        cmdMsg.setAttribute("friend_id",id);
        cmdMsg.setAttribute("friend_avatar",avatar);
        cmdMsg.setAttribute("friend_nickname",nickName);
        cmdMsg.setAttribute("is_teacher",is_teacher);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    public static void sendMessage(String group_id,Context context, GetTransmittedMessage.Action action,String valuse){
        // Shorthand that always sends as a group command.
        sendMessage(group_id,context,action,valuse,true);
    }
    public static void sendMessage(String group_id,Context context, GetTransmittedMessage.Action action,String valuse,boolean isGroup){
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        if(isGroup)
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action.toString());
        cmdMsg.setTo(group_id);
        cmdMsg.addBody(cmdBody);
        // The key is the lower-cased action, e.g. GROUP_NOTICE gives "group_notice", which the
        // receiver reads back.
        cmdMsg.setAttribute(action.toString().toLowerCase(),valuse);
        // "group_em_id" is added only for group sends.
        if(isGroup)
            cmdMsg.setAttribute("group_em_id",group_id);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * Sent to a single user with the default chat type but still carrying "group_em_id", which the
     * GROUP_USERTYPE_CHANGE handler uses as the group id.
     */
    public static void sendMessage(String userName,String group_id,Context context, GetTransmittedMessage.Action action,String valuse){
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action.toString());
        cmdMsg.setTo(userName);
        cmdMsg.addBody(cmdBody);
        cmdMsg.setAttribute(action.toString().toLowerCase(),valuse);
        cmdMsg.setAttribute("group_em_id",group_id);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }
    /**
     * Only chatType 2 sends as a group; any other value sends as a single chat. The receiver
     * removes the message whose id is in "msgId".
     */
    public static void sendCancelMessage(String chatUser, Context context, GetTransmittedMessage.Action action,String msgId,int chatType){
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // 2 为群聊
        if(chatType==2)
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action.toString());
        cmdMsg.setTo(chatUser);
        cmdMsg.addBody(cmdBody);
        cmdMsg.setAttribute("msgId",msgId);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * Always sent as a group text and flagged with the recall attribute, so receivers can tell it
     * apart from ordinary messages.
     */
    public static void sendMessage(String chatUser, Context context, String msg){
        EMMessage message = EMMessage.createTxtSendMessage(msg,chatUser);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute(Constant.MESSAGE_ATTR_IS_CANCEL_MSG,true);
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
