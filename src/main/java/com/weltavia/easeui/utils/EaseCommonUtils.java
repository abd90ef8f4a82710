/*
 * Converts the integer chat type used by the chat screen into the SDK conversation type.
 */
package com.weltavia.easeui.utils;

import com.hyphenate.chat.EMConversation;
import com.weltavia.easeui.EaseConstant;

public class EaseCommonUtils {

    /**
     * 聊天类型转会话类型：1 单聊，2 群聊，3 聊天室
     */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == EaseConstant.CHATTYPE_GROUP) {
            return EMConversation.EMConversationType.GroupChat;
        } else {
            // Any value other than the single and group constants, including an unknown one, maps
            // to ChatRoom.
            return EMConversation.EMConversationType.ChatRoom;
        }
    }
}
