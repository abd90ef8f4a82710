/*
 * Names the columns of the request table and gives callers a per-Context object whose methods all
 * forward to the shared DemoDBManager, which owns the SQL.
 */
package com.weltavia.chat.db;

import android.content.ContentValues;
import android.content.Context;

import com.weltavia.chat.domain.InviteMessage;

import java.util.List;

/**
 * 好友申请和入群申请
 */
public class InviteMessgeDao {
    static final String TABLE_NAME = "new_friends_msgs";
    static final String COLUMN_NAME_ID = "id";
    /**
     * Holds the sender; a row with NULL here is the unread counter, not a request.
     */
    static final String COLUMN_NAME_FROM = "username";
    static final String COLUMN_NAME_GROUP_ID = "groupid";
    static final String COLUMN_NAME_GROUP_NAME = "groupname";
    static final String COLUMN_NAME_TIME = "time";
    static final String COLUMN_NAME_REASON = "reason";
    /**
     * This is the only public column name, so code outside this package can name the status
     * column, for example in updateMessage values.
     */
    public static final String COLUMN_NAME_STATUS = "status";
    static final String COLUMN_NAME_UNREAD_MSG_COUNT = "unreadMsgCount";

    public InviteMessgeDao(Context context) {
        // Supplies the Context the shared manager needs before its first query; DAOs created later
        // change nothing.
        DemoDBManager.getInstance().onInit(context);
    }

    public void saveMessage(InviteMessage message) {
        DemoDBManager.getInstance().saveMessage(message);
    }

    public void updateMessage(int msgId, ContentValues values) {
        DemoDBManager.getInstance().updateMessage(msgId, values);
    }

    public List<InviteMessage> getMessagesList() {
        return DemoDBManager.getInstance().getMessagesList();
    }

    public void deleteMessage(String from) {
        DemoDBManager.getInstance().deleteMessage(from);
    }

    public void cleanMessage() {
        DemoDBManager.getInstance().cleanMessage();
    }

    public int getUnreadMessagesCount() {
        return DemoDBManager.getInstance().getUnreadNotifyCount();
    }

    public void saveUnreadMessageCount(int count) {
        DemoDBManager.getInstance().setUnreadNotifyCount(count);
    }
}
