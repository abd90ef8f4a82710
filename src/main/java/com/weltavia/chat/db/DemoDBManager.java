/*
 * Keeps one SQLite database per chat user, with contacts' nicknames and avatars, friend and group
 * requests, and an unread-request counter. UserDao and InviteMessgeDao call onInit and then
 * forward every call to this shared instance, whose synchronized methods serialize access. getDb
 * opens the file lazily under the current user's name and keeps it until closeDB, so closeDB must
 * come before the user changes.
 */
package com.weltavia.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltavia.chat.domain.InviteMessage;
import com.weltavia.chat.model.DemoHelper;
import com.weltavia.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户的聊天数据库：聊天用户、好友和入群申请、未读申请数
 */
public class DemoDBManager {
    private static DemoDBManager dbMgr = new DemoDBManager();
    /**
     * The first Context given to onInit, reduced to the application context so that no Activity is
     * held; getDb needs it to open the file.
     */
    private Context context;
    /**
     * Null until the first getDb and again after closeDB; while null, the next getDb opens the
     * file of whoever is the current user at that moment.
     */
    private SQLiteOpenHelper dbHelper;

    private DemoDBManager() {
    }

    public static synchronized DemoDBManager getInstance() {
        return dbMgr;
    }

    synchronized void onInit(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * 每个用户一个数据库文件，换用户前须 closeDB
     */
    private synchronized SQLiteDatabase getDb() {
        if (dbHelper == null) {
            // For user alice the file is alice_chat.db; the name is read only when the helper is
            // created.
            String name = DemoHelper.getInstance().getCurrentUsernName() + "_chat.db";
            // Schema version 1: onCreate builds both tables on a new file, and onUpgrade does
            // nothing, so raising the version alone changes no table.
            dbHelper = new SQLiteOpenHelper(context, name, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + UserDao.TABLE_NAME + " (" + UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
                            + UserDao.COLUMN_NAME_NICK + " TEXT, " + UserDao.COLUMN_NAME_AVATAR + " TEXT);");
                    // unreadMsgCount is filled only in the counter row, which leaves from and
                    // status empty.
                    db.execSQL("CREATE TABLE " + InviteMessgeDao.TABLE_NAME + " (" + InviteMessgeDao.COLUMN_NAME_ID
                            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
                            + InviteMessgeDao.COLUMN_NAME_GROUP_ID + " TEXT, " + InviteMessgeDao.COLUMN_NAME_GROUP_NAME + " TEXT, "
                            + InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, " + InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
                            + InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER, " + InviteMessgeDao.COLUMN_NAME_UNREAD_MSG_COUNT + " INTEGER);");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return dbHelper.getWritableDatabase();
    }

    public synchronized void saveContact(EaseUser user) {
        ContentValues values = new ContentValues();
        values.put(UserDao.COLUMN_NAME_ID, user.getUsername());
        values.put(UserDao.COLUMN_NAME_NICK, user.getNick());
        values.put(UserDao.COLUMN_NAME_AVATAR, user.getAvatar());
        // replace is INSERT OR REPLACE on the username primary key, so saving alice twice leaves
        // one row holding the latest nick and avatar.
        getDb().replace(UserDao.TABLE_NAME, null, values);
    }

    public synchronized EaseUser getContact(String username) {
        // Returns null when no row matches; the username is bound as an argument.
        Cursor cursor = getDb().query(UserDao.TABLE_NAME, null, UserDao.COLUMN_NAME_ID + " = ?",
                new String[]{username}, null, null, null);
        EaseUser user = null;
        if (cursor.moveToFirst()) {
            user = new EaseUser(username);
            user.setNick(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_NAME_NICK)));
            user.setAvatar(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_NAME_AVATAR)));
        }
        cursor.close();
        return user;
    }

    public synchronized void saveMessage(InviteMessage message) {
        ContentValues values = new ContentValues();
        values.put(InviteMessgeDao.COLUMN_NAME_FROM, message.getFrom());
        values.put(InviteMessgeDao.COLUMN_NAME_GROUP_ID, message.getGroupId());
        values.put(InviteMessgeDao.COLUMN_NAME_GROUP_NAME, message.getGroupName());
        values.put(InviteMessgeDao.COLUMN_NAME_REASON, message.getReason());
        values.put(InviteMessgeDao.COLUMN_NAME_TIME, message.getTime());
        // Stored as the enum ordinal, for example AGREED as 1, which getMessagesList maps back
        // through values().
        values.put(InviteMessgeDao.COLUMN_NAME_STATUS, message.getStatus().ordinal());
        // insert gives the new row id, or -1 on failure; the message keeps that id for later
        // updateMessage calls.
        message.setId((int) getDb().insert(InviteMessgeDao.TABLE_NAME, null, values));
    }

    public synchronized void updateMessage(int msgId, ContentValues values) {
        getDb().update(InviteMessgeDao.TABLE_NAME, values, InviteMessgeDao.COLUMN_NAME_ID + " = ?",
                new String[]{String.valueOf(msgId)});
    }

    /**
     * 新的在前
     */
    public synchronized List<InviteMessage> getMessagesList() {
        List<InviteMessage> msgs = new ArrayList<InviteMessage>();
        // The from IS NOT NULL filter keeps the unread counter row out of the list.
        Cursor cursor = getDb().query(InviteMessgeDao.TABLE_NAME, null, InviteMessgeDao.COLUMN_NAME_FROM + " IS NOT NULL",
                null, null, null, InviteMessgeDao.COLUMN_NAME_TIME + " DESC");
        while (cursor.moveToNext()) {
            InviteMessage msg = new InviteMessage();
            msg.setId(cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_ID)));
            msg.setFrom(cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_FROM)));
            msg.setGroupId(cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_GROUP_ID)));
            msg.setGroupName(cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_GROUP_NAME)));
            msg.setReason(cursor.getString(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_REASON)));
            msg.setTime(cursor.getLong(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_TIME)));
            // The stored ordinal indexes values() directly, so it must lie within the enum's
            // range.
            msg.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex(InviteMessgeDao.COLUMN_NAME_STATUS))]);
            msgs.add(msg);
        }
        cursor.close();
        return msgs;
    }

    public synchronized void deleteMessage(String from) {
        // Removes every row from this sender; DemoHelper calls this before saving a new
        // invitation, so each sender keeps one request.
        getDb().delete(InviteMessgeDao.TABLE_NAME, InviteMessgeDao.COLUMN_NAME_FROM + " = ?", new String[]{from});
    }

    public synchronized void cleanMessage() {
        // Clears all requests but keeps the counter row, whose from is NULL.
        getDb().delete(InviteMessgeDao.TABLE_NAME, InviteMessgeDao.COLUMN_NAME_FROM + " IS NOT NULL", null);
    }

    /**
     * 未读申请数存在一行无 from 的记录里
     */
    public synchronized void setUnreadNotifyCount(int count) {
        SQLiteDatabase db = getDb();
        // Deleting first keeps at most one counter row: after setUnreadNotifyCount(3) the only
        // from-NULL row holds unreadMsgCount 3.
        db.delete(InviteMessgeDao.TABLE_NAME, InviteMessgeDao.COLUMN_NAME_FROM + " IS NULL", null);
        ContentValues values = new ContentValues();
        values.put(InviteMessgeDao.COLUMN_NAME_UNREAD_MSG_COUNT, count);
        db.insert(InviteMessgeDao.TABLE_NAME, null, values);
    }

    public synchronized int getUnreadNotifyCount() {
        Cursor cursor = getDb().query(InviteMessgeDao.TABLE_NAME, new String[]{InviteMessgeDao.COLUMN_NAME_UNREAD_MSG_COUNT},
                InviteMessgeDao.COLUMN_NAME_FROM + " IS NULL", null, null, null, null);
        // Returns 0 when no counter row exists yet, as on a new database.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    public synchronized void closeDB() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }
}
