/*
 * Keeps the app's local copy of contacts, group details, do-not-disturb settings, shielded users
 * and pinned chats in SQLite tables, and answers lookups from them. One shared LinkerDBManger
 * holds the LinkerDBHelper set by onInit, which must run before any other instance method because
 * dbHelper is null until then. Most methods get a database from the helper, run one query or
 * write, and close it before returning. saveGropus and upContactsData instead keep one handle open
 * across their calls to saveGropu and getMark(friend_id, false). In contacts_list, type "0" marks
 * a blacklisted contact, and editMark derives first_letter from a non-empty mark, which
 * upContactsData then leaves in place.
 */
package com.weltavia.linker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.weltavia.chat.model.DemoHelper;
import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.ContactsGroupModel;
import com.weltavia.linker.model.DisturbModel;
import com.weltavia.linker.model.GroupAndContactsModel;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.model.ShiledModel;
import com.weltavia.linker.model.SimpleGroupModel;
import com.weltavia.linker.utils.PinYinUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Nearly every instance method is synchronized on this single object, so calls from different
 * threads run one at a time. Helper calls such as getMark inside upContactsData, or saveGropu
 * inside saveGropus, re-enter the same monitor, which Java allows.
 */
public class LinkerDBManger {
    /**
     * Created when the class loads, so getInstance returns this object from the start. The field
     * is assigned only here and in getInstance and is never reset to null in this class.
     */
    private static LinkerDBManger dbMgr = new LinkerDBManger();
    /**
     * Null until onInit runs; every method below dereferences it first, so any call before onInit
     * throws a NullPointerException.
     */
    private LinkerDBHelper dbHelper;

    private static final String TAG = "LinkerDBManger";

    /**
     * Package-private, so only code in com.weltavia.linker.db can call it. A second call replaces
     * the helper with whatever LinkerDBHelper.getInstance returns for the new context.
     */
    void onInit(Context context) {
        Log.i("cyb", "LinkerDBManger onInit");
        dbHelper = LinkerDBHelper.getInstance(context);
    }

    /**
     * Being static synchronized, this locks the class object, not the instance that the data
     * methods lock. The null branch runs only if dbMgr were null, and this class never sets it to
     * null.
     */
    public synchronized static LinkerDBManger getInstance() {
        if (dbMgr == null) {
            dbMgr = new LinkerDBManger();
        }
        return dbMgr;
    }

    /**
     * save contactList
     *
     * @param contactList
     */
    public synchronized void saveContactList(List<ContactListModel> contactList) {
        // Each model is handled in two steps: an EaseUser built from its id, avatar and nickname
        // goes to DemoHelper.getInstance().saveContact, then its row is written. An empty list
        // writes nothing but still closes db. If an exception is thrown partway through, the
        // earlier rows stay written and the later ones are not.
        Log.i("cyb", "dbHelper==" + dbHelper);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Log.i("cyb", "dbHelper db==" + db);
        // If the database reports it is not open, nothing is written and no close is attempted.
        if (db.isOpen()) {
            for (ContactListModel model : contactList) {
                EaseUser user = new EaseUser(model.getFriend_id());
                user.setAvatar(model.getFriend_avatar());
                user.setNick(model.getFriend_nickname());
                DemoHelper.getInstance().saveContact(user);

                ContentValues values = new ContentValues();
                values.put("first_letter", model.getFirst_letter());
                values.put("friend_id", model.getFriend_id());
                values.put("friend_nickname", model.getFriend_nickname());
                values.put("friend_avatar", model.getFriend_avatar());
                Log.i("cyb", "save mark==" + model.getMark());
                values.put("mark", model.getMark());
                values.put("is_teacher", model.getIs_teacher());
                values.put("type", model.getType());

                // replace is SQLite's INSERT OR REPLACE: a row that violates a uniqueness
                // constraint deletes the old row and inserts this one. Which column counts as the
                // duplicate key therefore depends on the contacts_list schema. All seven columns
                // are supplied, so a replaced row keeps no old values, including an old mark.
                db.replace("contacts_list", null, values);
            }

            db.close();
        }
    }


    /**
     * add contact
     *
     * @param model
     */
    public synchronized void addContact(ContactListModel model) {
        // Performs the same two steps as one pass of the saveContactList loop, so a re-added
        // contact has its mark and type overwritten by the model's values.
        Log.i("cyb", "dbHelper==" + dbHelper);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Log.i("cyb", "dbHelper db==" + db);
        if (db.isOpen()) {

            EaseUser user = new EaseUser(model.getFriend_id());
            user.setAvatar(model.getFriend_avatar());
            user.setNick(model.getFriend_nickname());
            DemoHelper.getInstance().saveContact(user);

            ContentValues values = new ContentValues();
            values.put("first_letter", model.getFirst_letter());
            values.put("friend_id", model.getFriend_id());
            values.put("friend_nickname", model.getFriend_nickname());
            values.put("friend_avatar", model.getFriend_avatar());
            Log.i("cyb", "save mark==" + model.getMark());
            values.put("mark", model.getMark());
            values.put("is_teacher", model.getIs_teacher());
            values.put("type", model.getType());

            // The row is written only after the DemoHelper call returns. An exception there leaves
            // contacts_list unchanged.
            db.replace("contacts_list", null, values);
            db.close();
        }
    }

    /**
     * delete one contact by contact id
     *
     * @param friend_id
     */
    public synchronized int delContacts(String friend_id) {
        // Returns the number of rows removed, so an unknown friend_id gives 0; -1 means the
        // database was not open. getReadableDatabase normally hands back the same writable
        // connection as getWritableDatabase, which the delete needs.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            int b = db.delete("contacts_list", "friend_id=? ", new String[]{friend_id});
            db.close();
            return b;
        }
        return -1;
    }

    /**
     * clear Contacts
     */
    public synchronized int clear() {
        int b;
        // Takes no isOpen check and removes every contacts_list row. Rows in group_list and in the
        // shield, disturb and top tables are not touched.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        b = db.delete("contacts_list", null, null);
        db.close();
        return b;
    }

    /**
     * update local contact data; nickname and first letter only when no remark is set
     */
    public synchronized void upContactsData(String friend_id, String friend_avatar, String friend_nickname, String is_teacher, String first_letter) {
        // The query only decides whether the contact exists. If it does not, nothing is inserted
        // and the call has no effect apart from closing db. Avatar and is_teacher are always
        // refreshed. Example: a row with mark "Ann" and first_letter "A", updated with nickname
        // "Bob" and letter "B", keeps nickname and letter and gets only the new avatar and teacher
        // flag.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("contacts_list", null, "friend_id=? ", new String[]{friend_id}, null, null, null);

        if (cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("friend_avatar", friend_avatar);
            values.put("is_teacher", is_teacher);

            // getMark is passed false because it fetches the same cached connection from the
            // helper. Closing it there would shut db before the update below. TextUtils.isEmpty
            // treats both a null and an empty mark as no remark.
            boolean have_mark = !TextUtils.isEmpty(getMark(friend_id, false));

            if (!have_mark) {
                values.put("friend_nickname", friend_nickname);
                values.put("first_letter", first_letter);
            }
            db.update("contacts_list", values, "friend_id=? ", new String[]{friend_id});
            cursor.close();
        }
        // db is closed on both paths, which also ends the connection that getMark left open.
        db.close();
    }


    /**
     * edit remark
     */
    public synchronized void editMark(String friend_id, String mark) {
        // A non-empty mark's first character alone feeds first_letter. For example, a remark "Wang
        // Lei" derives the letter from "W". An empty mark (a cleared remark) leaves first_letter.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // mark must not be null: it is stored and then mark.length() is called on it. An unknown
        // friend_id leaves the table unchanged. The query only tests whether the contact exists.
        Cursor cursor = db.query("contacts_list", null, "friend_id=? ", new String[]{friend_id}, null, null, null);

        ContentValues values = new ContentValues();

        if (cursor.getCount() > 0) {
            Log.i("cyb", "edit mark==" + mark);
            values.put("mark", mark);
            if (mark.length() > 0)
                values.put("first_letter", new PinYinUtils().getPinYinHeadChar(mark.substring(0, 1)));
            // The update writes mark and, for a non-empty mark, first_letter in one statement.
            // Clearing the mark with "" keeps the letter taken from the old remark until
            // saveContactList, addContact or upContactsData writes a new one.
            db.update("contacts_list", values, "friend_id=? ", new String[]{friend_id});
        }
        cursor.close();
        db.close();
    }

    /**
     * Query  remark
     */
    public synchronized String getMark(String friend_id) {
        // Closes the database after reading. Only callers that still need the connection, such as
        // upContactsData, use the two-argument form.
        return getMark(friend_id, true);
    }

    /**
     * Returns "" when no row matches. If several rows share friend_id, the loop keeps the last one
     * read. The result can be null when the stored mark column is NULL, so callers should test it
     * with TextUtils.isEmpty, not length().
     */
    public synchronized String getMark(String friend_id, boolean is_close) {
        String mark = "";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("contacts_list", null, "friend_id=? ", new String[]{friend_id}, null, null, null);
        ContentValues values = new ContentValues();

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                mark = cursor.getString(cursor.getColumnIndex("mark"));
                Log.i("cyb", "get mark==" + mark);
            }
        }
        cursor.close();
        // With is_close false the caller owns the open connection and must close it.
        if (is_close) {
            db.close();
        }

        return mark;
    }

    /**
     * Query nickname by friend id
     */
    public synchronized String getNickname(String friend_id) {
        // Reads friend_nickname, not mark, so a contact with a remark still returns the name last
        // written by saveContactList, addContact or upContactsData. upContactsData skips the
        // nickname while a mark exists, so this value can be older than the server's. Returns ""
        // when no row matches.
        String mark = "";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("contacts_list", null, "friend_id=? ", new String[]{friend_id}, null, null, null);

        ContentValues values = new ContentValues();

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                mark = cursor.getString(cursor.getColumnIndex("friend_nickname"));
                Log.i("cyb", "get mark==" + mark);
            }

        }
        cursor.close();
        db.close();
        return mark;
    }


    /**
     * Query all the contacts were  grouped and sorted
     */

    public synchronized List<ContactsGroupModel> getAllContaces() {
        // Rows arrive ordered by first_letter, and each list keeps that order. Rows with type "0"
        // are dropped. A row with a NULL type is kept, since "0".equals(null) is false. is_teacher
        // must be exactly "1" to count as a teacher.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ContactsGroupModel> list = new ArrayList<ContactsGroupModel>();

        Cursor cursor = db.query("contacts_list", null, null, null, null, null, "first_letter asc");

        ContactsGroupModel sModel = new ContactsGroupModel(), tModel = new ContactsGroupModel();
        ArrayList<ContactListModel> sList = new ArrayList<ContactListModel>(), tList = new ArrayList<ContactListModel>();

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                ContactListModel model = new ContactListModel();
                model.setFriend_id(cursor.getString(cursor.getColumnIndex("friend_id")));
                model.setFriend_nickname(cursor.getString(cursor.getColumnIndex("friend_nickname")));
                String avatar = cursor.getString(cursor.getColumnIndex("friend_avatar"));
                Log.i("cyb", "getAllContaces avatar==" + avatar);
                model.setFriend_avatar(avatar);
                model.setMark(cursor.getString(cursor.getColumnIndex("mark")));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                model.setType(type);
                String is_techer = cursor.getString(cursor.getColumnIndex("is_teacher"));
                model.setIs_teacher(is_techer);
                model.setFirst_letter(cursor.getString(cursor.getColumnIndex("first_letter")));

                // Example: rows A (type "1", teacher "1"), B (type "0") and C (type "1", teacher
                // "0") produce tList [A] and sList [C]; B is left out.
                if (!"0".equals(type)) {
                    if ("1".equals(is_techer)) {
                        tList.add(model);
                    } else {
                        sList.add(model);
                    }
                }
            }
        }

        // The teacher group is labelled "0" and the other group "1". These labels are independent
        // of the contact type column checked above.
        sModel.setType("1");
        sModel.setContactList(sList);
        tModel.setType("0");
        tModel.setContactList(tList);

        // The result always has exactly two entries, teachers first, even when both lists are
        // empty.
        list.add(tModel);
        list.add(sModel);
        cursor.close();
        db.close();
        return list;
    }


    /**
     * Query all contacts
     */
    public synchronized List<ContactListModel> getContaceList() {
        // Unlike getAllContaces, this applies no type filter, so blacklisted rows (type "0") are
        // included, in first_letter order.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("contacts_list", null, null, null, null, null, "first_letter asc");

        ArrayList<ContactListModel> list = new ArrayList<ContactListModel>();

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                ContactListModel model = new ContactListModel();
                model.setFriend_id(cursor.getString(cursor.getColumnIndex("friend_id")));
                model.setFriend_nickname(cursor.getString(cursor.getColumnIndex("friend_nickname")));
                String avatar = cursor.getString(cursor.getColumnIndex("friend_avatar"));
                model.setFriend_avatar(avatar);
                model.setMark(cursor.getString(cursor.getColumnIndex("mark")));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                model.setType(type);
                String is_techer = cursor.getString(cursor.getColumnIndex("is_teacher"));
                model.setIs_teacher(is_techer);
                model.setFirst_letter(cursor.getString(cursor.getColumnIndex("first_letter")));
                list.add(model);

            }
        }

        cursor.close();
        db.close();
        return list;
    }


    /**
     * Query blacklist
     */
    public synchronized List<ContactListModel> getAllBlack() {
        // Selects only rows whose type is "0", the value addBlack writes, ordered by first_letter.
        // A contact moved back by blackToFriend drops out of this list.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ContactListModel> list = new ArrayList<ContactListModel>();

        Cursor cursor = db.query("contacts_list", null, "type=? ", new String[]{"0"}, null, null, "first_letter asc");

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactListModel model = new ContactListModel();
                model.setFriend_id(cursor.getString(cursor.getColumnIndex("friend_id")));
                model.setFriend_nickname(cursor.getString(cursor.getColumnIndex("friend_nickname")));
                String avatar = cursor.getString(cursor.getColumnIndex("friend_avatar"));
                model.setFriend_avatar(avatar);
                model.setMark(cursor.getString(cursor.getColumnIndex("mark")));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                model.setType(type);
                String is_techer = cursor.getString(cursor.getColumnIndex("is_teacher"));
                model.setIs_teacher(is_techer);
                model.setFirst_letter(cursor.getString(cursor.getColumnIndex("first_letter")));

                list.add(model);
            }
        }
        cursor.close();
        db.close();
        return list;
    }


    /**
     * Get no grouping contact list
     */
    public synchronized Map<String, EaseUser> getContactsNoGroup() {

        // The query has no ORDER BY, and the map does not keep order anyway. Blacklisted rows are
        // included too. Each EaseUser gets friend_nickname rather than the mark, and first_letter
        // as its initial letter.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("contacts_list", null, null, null, null, null, null);

        Map<String, EaseUser> users = new Hashtable<String, EaseUser>();

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String user_id = cursor.getString(cursor.getColumnIndex("friend_id"));

                String avatar = cursor.getString(cursor.getColumnIndex("friend_avatar"));
                String nickname = cursor.getString(cursor.getColumnIndex("friend_nickname"));
                String first_letter = cursor.getString(cursor.getColumnIndex("first_letter"));

                EaseUser user = new EaseUser(user_id);

                user.setAvatar(avatar);
                user.setNick(nickname);
                user.setInitialLetter(first_letter);

                // Hashtable keys by friend_id, so a repeated id keeps the last row read. Hashtable
                // throws NullPointerException on a null key or value, so a row with a NULL
                // friend_id fails here.
                users.put(user_id, user);
            }

        }

        cursor.close();
        db.close();

        return users;
    }


    /***
     * Removed from the blacklist
     */
    public synchronized void blackToFriend(String friend_id) {
        // Sets type to "1" only for a contact that already has a row. An unknown friend_id is
        // ignored rather than added.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("contacts_list", null, "friend_id=? ", new String[]{friend_id}, null, null, null);

        ContentValues values = new ContentValues();

        if (cursor.getCount() > 0) {
            values.put("type", "1");
            db.update("contacts_list", values, "friend_id=? ", new String[]{friend_id});
        }
        cursor.close();
        db.close();
    }

    /***
     * join blackList
     */
    public synchronized void addBlack(String friend_id) {
        // Sets type to "0", which hides the contact from getAllContaces and shows it in
        // getAllBlack. Blacklisting an id with no contacts_list row does nothing, so a stranger
        // cannot be blacklisted through this method.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("contacts_list", null, "friend_id=? ", new String[]{friend_id}, null, null, null);

        ContentValues values = new ContentValues();

        if (cursor.getCount() > 0) {
            values.put("type", "0");
            db.update("contacts_list", values, "friend_id=? ", new String[]{friend_id});
        }
        cursor.close();
        db.close();

    }


    /**
     * determine stranger
     *
     * @return true: not in the contact list, false: in the contact list
     */
    public synchronized boolean isStranger(String friend_id) {
        // Any matching row, blacklisted or not, counts as known. A blacklisted contact therefore
        // returns false.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("contacts_list", null, "friend_id=? ", new String[]{friend_id}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.close();
            db.close();
            return false;
        } else {
            cursor.close();
            db.close();
            return true;
        }
    }

    /**
     * determine whether the contact is a teacher
     *
     * @return true: is teacher; false: not teacher or not in the contact list
     */
    public synchronized boolean isTeacher(String friend_id) {
        // If several rows match, the last row's is_teacher decides. Any value other than the exact
        // string "1", including NULL, gives false.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("contacts_list", null, "friend_id=? ", new String[]{friend_id}, null, null, null);

        if (cursor.getCount() > 0) {
            String is_techer = "";
            while (cursor.moveToNext()) {
                is_techer = cursor.getString(cursor.getColumnIndex("is_teacher"));
            }
            if ("1".equals(is_techer)) {
                cursor.close();
                db.close();
                return true;
            } else {
                cursor.close();
                db.close();
                return false;
            }

        } else {
            cursor.close();
            db.close();
            return false;
        }
    }


    /**
     * add or update not disturb setting
     */
    public synchronized void addDisturbType(DisturbModel model) {
        // Settings are keyed by the triple of user id, from and chat type. A match gets only its
        // type column updated; otherwise a new row with all four columns is inserted. Query and
        // write run under the instance lock, so two calls on this instance cannot both insert the
        // same triple.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query(NoDisturbDao.TABLE_NAME, null, NoDisturbDao.NO_DISTURB_USER_ID + "=? and " + NoDisturbDao.NO_DISTURB_FROM + "=?  and " + NoDisturbDao.NO_DISTURB_CHAT_TYPE + "=? ", new String[]{model.getUser_id(), model.getFrom(), model.getChat_type()}, null, null, null);
            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put(NoDisturbDao.NO_DISTURB_TYPE, model.getType());
                int count = db.update(NoDisturbDao.TABLE_NAME, values, NoDisturbDao.NO_DISTURB_USER_ID + "=? and " + NoDisturbDao.NO_DISTURB_FROM + "=? and " + NoDisturbDao.NO_DISTURB_CHAT_TYPE + "=? ", new String[]{model.getUser_id(), model.getFrom(), model.getChat_type()});
                Log.i(TAG, "editDisturbType count=" + count);


            } else {
                ContentValues values = new ContentValues();
                values.put(NoDisturbDao.NO_DISTURB_USER_ID, model.getUser_id());
                values.put(NoDisturbDao.NO_DISTURB_FROM, model.getFrom());
                values.put(NoDisturbDao.NO_DISTURB_CHAT_TYPE, model.getChat_type());
                values.put(NoDisturbDao.NO_DISTURB_TYPE, model.getType());

                db.insert(NoDisturbDao.TABLE_NAME, null, values);
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * delete not disturb setting
     */
    public synchronized int delDisturb(DisturbModel model) {
        // Deletes by the same triple that addDisturbType matches on. The model's type is not part
        // of the match. Returns the number of rows removed, or -1 when the database is not open.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            int b = db.delete(NoDisturbDao.TABLE_NAME, NoDisturbDao.NO_DISTURB_USER_ID + "=? and " + NoDisturbDao.NO_DISTURB_FROM + "=?  and " + NoDisturbDao.NO_DISTURB_CHAT_TYPE + "=? ", new String[]{model.getUser_id(), model.getFrom(), model.getChat_type()});
            db.close();
            return b;
        }
        return -1;
    }


    /**
     * get not disturb setting
     */
    public synchronized String getDisturbType(String user_id, String from, String chat_type) {
        // Returns "" when no setting exists for the triple. If duplicates exist, the last row read
        // wins. The value can be null when the stored type column is NULL.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String type = "";
        if (db.isOpen()) {
            Cursor cursor = db.query(NoDisturbDao.TABLE_NAME, null, NoDisturbDao.NO_DISTURB_USER_ID + "=? and " + NoDisturbDao.NO_DISTURB_FROM + "=? and " + NoDisturbDao.NO_DISTURB_CHAT_TYPE + "=? ", new String[]{user_id, from, chat_type}, null, null, null);
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex(NoDisturbDao.NO_DISTURB_TYPE);

                    Log.i("cyb", "index==" + index);
                    type = (cursor.getString(index));
                    Log.i("cyb", "index==" + index + "type==" + type);
                }
            }

            db.close();
        }
        return type;
    }


    /**
     * save shield list
     *
     * @param list
     */
    public synchronized void saveAllShield(List<ShiledModel> list) {
        // db.insert returns -1 instead of throwing when a constraint rejects a row, so such a row
        // is skipped and the loop goes on. Whether a user already on the list gets a second row
        // depends on the shield table's constraints.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            for (ShiledModel model : list) {
                ContentValues values = new ContentValues();
                values.put(ShieldDao.SHIELD_USER_ID, model.getUser_id());
                values.put(ShieldDao.SHIELD_USER_AVATAR, model.getAvatar());
                values.put(ShieldDao.SHIELD_USER_NICKNAME, model.getNickname());
                values.put(ShieldDao.SHIELD_USER_CREATE_AT, model.getCreate_at());
                db.insert(ShieldDao.TABLE_NAME, null, values);
            }
        }
        // Placed outside the isOpen check, so close runs whether or not the database reported
        // itself open.
        db.close();
    }


    /**
     * add to shield list
     *
     * @param model
     */
    public synchronized void addShiled(ShiledModel model) {
        // Adds one shield row with the same four columns as saveAllShield. It uses insert, not
        // replace, so an existing row for the user is not updated.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(ShieldDao.SHIELD_USER_ID, model.getUser_id());
            values.put(ShieldDao.SHIELD_USER_AVATAR, model.getAvatar());
            values.put(ShieldDao.SHIELD_USER_NICKNAME, model.getNickname());
            values.put(ShieldDao.SHIELD_USER_CREATE_AT, model.getCreate_at());
            db.insert(ShieldDao.TABLE_NAME, null, values);
        }
        db.close();
    }

    /**
     * delete from shield list
     *
     * @param user_id
     */
    public synchronized int delShiled(String user_id) {
        // Removes every shield row for user_id and returns how many there were. It returns -1 only
        // when the database is not open.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            int b = db.delete(ShieldDao.TABLE_NAME, ShieldDao.SHIELD_USER_ID + "=? ", new String[]{user_id});
            db.close();
            return b;
        }
        return -1;
    }

    /**
     * clean shield list
     */
    public synchronized int cleanShiled() {
        // Removes every shield row without a condition. No other table is affected.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            int cout = db.delete(ShieldDao.TABLE_NAME, null, null);
            db.close();
            return cout;
        }
        return -1;
    }

    /**
     * determine whether user is shielded
     *
     * @param user_id
     * @return true：is shielded，false：not shielded
     */
    public synchronized boolean isShiled(String user_id) {
        // b starts false and also stays false when the database is not open. Any number of
        // matching rows counts as shielded.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean b = false;
        if (db.isOpen()) {
            Cursor cursor = db.query(ShieldDao.TABLE_NAME, null, ShieldDao.SHIELD_USER_ID + "=? ", new String[]{user_id}, null, null, null);
            if (cursor.getCount() > 0) {
                b = true;
            } else {
                b = false;
            }
            cursor.close();
        }
        db.close();
        return b;
    }


    /**
     * set top
     *
     * @param user_id
     */
    public synchronized void addTop(String user_id, String friend_id) {
        // A plain insert of the pair. Whether calling it twice adds a second row depends on the
        // table's constraints; isTop still reports true either way.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(ToTopDao.TO_TOP_USER_ID, user_id);
            values.put(ToTopDao.TO_TOP_FRIEND_ID, friend_id);
            db.insert(ToTopDao.TABLE_NAME, null, values);
        }


        db.close();
    }

    /**
     * determine is top
     *
     */
    public synchronized boolean isTop(String user_id, String friend_id) {
        // A pin counts only when both user_id and friend_id match. The same friend pinned under
        // another user_id is not found.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean istop = false;
        if (db.isOpen()) {
            Cursor cursor = db.query(ToTopDao.TABLE_NAME, null, ToTopDao.TO_TOP_USER_ID + "=? and " + ToTopDao.TO_TOP_FRIEND_ID + "=? ", new String[]{user_id, friend_id}, null, null, null);
            if (cursor.getCount() > 0) {
                db.close();
                return true;
            }
        }

        db.close();
        return istop;
    }


    /**
     * unset top
     *
     * @param user_id
     */
    public synchronized int delTop(String user_id, String friend_id) {
        // Deletes every row for the pair, so one call unpins even if addTop inserted the pair more
        // than once. Returns the count, or -1 when the database is not open.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            int b = db.delete(ToTopDao.TABLE_NAME, ToTopDao.TO_TOP_USER_ID + "=? and " + ToTopDao.TO_TOP_FRIEND_ID + "=? ", new String[]{user_id, friend_id});
            db.close();
            return b;
        }
        db.close();
        return -1;
    }

    /**
     * save  group list
     */

    public synchronized void saveGropus(List<GroupListModel> list) {
        // Passes the open handle to saveGropu so that it reuses it without closing it. db is then
        // closed once after all groups are written.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            for (GroupListModel model : list) {
                saveGropu(db, model);
            }

        }

        db.close();
    }


    /**
     * save one group
     */
    private synchronized void saveGropu(SQLiteDatabase db, GroupListModel model) {
        // A null db means the call came through the public wrapper. Only then does this method
        // open a connection and take responsibility for closing it. A handle passed in by
        // saveGropus is left open for its caller.
        boolean is_need_close = false;
        if (db == null) {
            db = dbHelper.getWritableDatabase();
            is_need_close = true;
        }
        if (db.isOpen()) {
            ContentValues values = new ContentValues();

            // Column names such as "gropu_id" and "user_typ" are written exactly as spelled here.
            // Every reader below uses the same spelling, and the group_list schema must match.
            values.put("gropu_id", model.getId());
            values.put("name", model.getName());
            values.put("description", model.getDescription());
            values.put("notice", model.getNotice());
            values.put("em_id", model.getEm_id());
            values.put("category", model.getCategory());
            values.put("allow_tourist", model.getAllow_tourist());
            values.put("condition", model.getCondition());
            values.put("avatar", model.getAvatar());
            values.put("update_at", model.getUpdate_at());
            values.put("max", model.getMax());
            values.put("allow_invites", model.getAllow_invites());
            values.put("count", model.getCount());
            values.put("cover", model.getCover());
            values.put("create_at", model.getCreate_at());
            values.put("user_typ", model.getUser_type());

            // Like contacts_list, the row is replaced on a uniqueness conflict. Which key that is
            // depends on the group_list schema.
            db.replace("group_list", null, values);
            Log.i("cyb", "saveGropu");
        }

        if (is_need_close) {
            db.close();
        }
    }

    /**
     * Not synchronized itself, but it only delegates to the synchronized overload, which takes the
     * instance lock.
     */
    public void saveGropu(GroupListModel model) {
        saveGropu(null, model);
    }


    /**
     * delete one group
     */
    public synchronized void delGropu(String group_em_id) {
        // Matches on em_id, not gropu_id, like every group lookup and edit below. After this,
        // isMemberOfGroup returns false for that em_id.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("group_list", "em_id=? ", new String[]{group_em_id});
        }

        db.close();
    }


    /**
     * clean data
     */
    public synchronized void cleanGropu() {
        // Empties group_list only, so contacts and the shield, disturb and top data survive.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("group_list", null, null);
        }
        db.close();
    }


    /**
     * get all group list in its own of user
     */
    public synchronized List<SimpleGroupModel> getAllGroup() {
        // An empty keyword takes the unfiltered branch of the overload below.
        return getAllGroup("");
    }

    /**
     * get all group list in its own of user, filtered by name when a keyword is given
     */
    public synchronized List<SimpleGroupModel> getAllGroup(String keyWorld) {
        // Reads every group and filters in Java. A null or empty keyword keeps all rows. Otherwise
        // the name must contain the keyword, ignoring case: "math" matches "Math Club" but not
        // "Maths" with a typo like "Mths". Results keep table order, since the query has no ORDER
        // BY.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<SimpleGroupModel> list = new ArrayList<>();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("gropu_id"));
                String em_id = cursor.getString(cursor.getColumnIndex("em_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                Log.i("cyb", "getAllGroup name==" + name + "avatar==" + avatar);
                SimpleGroupModel model = new SimpleGroupModel(id, name, avatar, em_id);

                if (TextUtils.isEmpty(keyWorld)) {
                    list.add(model);
                } else {
                    if (name.toLowerCase().contains(keyWorld.toLowerCase())) {
                        list.add(model);
                    }

                }
            }
            cursor.close();
        }
        db.close();
        return list;
    }


    /**
     * get group name
     */
    public synchronized String getGroupName(String groupEmId) {
        // Returns "" when no group has this em_id. The last matching row wins if more than one
        // exists.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String name = "";
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{groupEmId}, null, null, null);
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));

            }
            cursor.close();
        }
        db.close();
        return name;
    }


    /**
     * get group desc
     */
    public synchronized String getGroupIntroduce(String groupEmId) {
        // Reads the description column, the one editGroupDes writes. Returns "" when no group
        // matches.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String introdece = "";
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{groupEmId}, null, null, null);
            while (cursor.moveToNext()) {
                introdece = cursor.getString(cursor.getColumnIndex("description"));

            }
            cursor.close();
        }
        db.close();
        return introdece;
    }

    /**
     * get group class
     */
    public synchronized String getGroupClazz(String groupEmId) {
        // Reads category, the column that editGroupClazz writes and getAllGroupByCategory filters
        // on.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String claszz = "";
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{groupEmId}, null, null, null);
            while (cursor.moveToNext()) {
                claszz = cursor.getString(cursor.getColumnIndex("category"));

            }
            cursor.close();
        }
        db.close();
        return claszz;
    }


    /**
     * get  group detail
     */
    public synchronized GroupListModel getGroupDetail(String groupEmId) {
        // Always returns a model, never null. With no match it is a fresh GroupListModel whose
        // fields keep their constructor defaults, so a caller cannot use null to spot a missing
        // group. With several matches the last row's values overwrite earlier ones.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        GroupListModel model = new GroupListModel();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{groupEmId}, null, null, null);

            while (cursor.moveToNext()) {
                String gropu_id = cursor.getString(cursor.getColumnIndex("gropu_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String notice = cursor.getString(cursor.getColumnIndex("notice"));
                String em_id = cursor.getString(cursor.getColumnIndex("em_id"));
                String category = cursor.getString(cursor.getColumnIndex("category"));
                String allow_tourist = cursor.getString(cursor.getColumnIndex("allow_tourist"));
                String condition = cursor.getString(cursor.getColumnIndex("condition"));
                String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                String update_at = cursor.getString(cursor.getColumnIndex("update_at"));
                String max = cursor.getString(cursor.getColumnIndex("max"));
                String allow_invites = cursor.getString(cursor.getColumnIndex("allow_invites"));
                String count = cursor.getString(cursor.getColumnIndex("count"));
                String cover = cursor.getString(cursor.getColumnIndex("cover"));
                String create_at = cursor.getString(cursor.getColumnIndex("create_at"));
                String user_type = cursor.getString(cursor.getColumnIndex("user_typ"));

                model.setId(gropu_id);
                model.setName(name);
                model.setDescription(description);
                model.setNotice(notice);
                model.setEm_id(em_id);
                model.setCategory(category);
                model.setAllow_tourist(allow_tourist);
                model.setCondition(condition);
                model.setAvatar(avatar);
                model.setUpdate_at(update_at);
                model.setMax(max);
                model.setAllow_invites(allow_invites);
                model.setCount(count);
                model.setCover(cover);
                model.setCreate_at(create_at);
                model.setUser_type(user_type);

            }


            cursor.close();

        }

        db.close();
        return model;
    }


    /**
     * get group avatar
     */
    public synchronized String getGroupAvatar(String groupEmId) {
        // Returns "" when no group matches. editGroupAvatar also calls it after its update to read
        // the stored value back.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String avatar = "";

        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{groupEmId}, null, null, null);

            while (cursor.moveToNext()) {
                avatar = cursor.getString(cursor.getColumnIndex("avatar"));

            }


            cursor.close();
        }
        db.close();
        return avatar;
    }


    /**
     * get group count
     */
    public synchronized String getGroupCount(String groupEmId) {
        // The member count comes back exactly as stored by saveGropu or editGroupCount. No number
        // is parsed, so "" means the group was not found.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String count = "";
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{groupEmId}, null, null, null);

            while (cursor.moveToNext()) {
                count = cursor.getString(cursor.getColumnIndex("count"));

            }


            cursor.close();

        }
        db.close();
        return count;
    }


    /**
     * get own user_type in group
     */
    public synchronized String getGroupUserTypet(String groupEmId) {
        // Reads user_typ, written by saveGropu from getUser_type and changed by editUserType.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String user_type = "";
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{groupEmId}, null, null, null);
            while (cursor.moveToNext()) {
                user_type = cursor.getString(cursor.getColumnIndex("user_typ"));

            }
            cursor.close();
        }
        db.close();
        return user_type;
    }

    /**
     * edit 用户类型
     *
     * @param  em_group_id 环信群组id
     */
    public synchronized void editUserType(String em_group_id, String type) {
        // Changes only user_typ. An unknown em_group_id leaves the table unchanged and no group
        // row is created.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{em_group_id}, null, null, null);

            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("user_typ", type);
                db.update("group_list", values, "em_id=? ", new String[]{em_group_id});
            }
            cursor.close();
        }
        db.close();
    }


    /**
     * 判断是否已经加入群组
     *
     * @param  em_group_id 环信群组id
     * @return true:已加入，false:未加入
     */
    public synchronized boolean isMemberOfGroup(String em_group_id) {
        // Membership means nothing more than that a group_list row with this em_id exists locally.
        // saveGropu creates that row and delGropu or cleanGropu removes it.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{em_group_id}, null, null, null);

            if (cursor.moveToNext()) {
                db.close();
                return true;
            }
            cursor.close();
        }
        db.close();
        return false;
    }


    /**
     * edit 群组头像
     *
     * @param  em_group_id 环信群组id
     */
    public synchronized void editGroupAvatar(String em_group_id, String avatar) {
        // Only an existing group is updated. After db is closed, getGroupAvatar opens a connection
        // again to read the value back for logging.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{em_group_id}, null, null, null);

            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                Log.i("cyb", " 存aavtar==" + avatar);
                values.put("avatar", avatar);
                db.update("group_list", values, "em_id=? ", new String[]{em_group_id});

            }
            cursor.close();
        }
        db.close();
        // This runs after the close above. getGroupAvatar fetches and closes its own connection
        // and re-enters the instance lock already held here.
        String getavatar = getGroupAvatar(em_group_id);
        Log.i("cyb", " 取aavtar==" + getavatar);
    }


    /**
     * edit 群组名称
     *
     * @param  em_group_id 环信群组id
     */
    public synchronized void editGroupName(String em_group_id, String name) {
        // Updates the name used by getAllGroup's keyword filter. An unknown em_group_id is
        // ignored.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{em_group_id}, null, null, null);

            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("name", name);
                db.update("group_list", values, "em_id=? ", new String[]{em_group_id});
            }
            cursor.close();
        }
        db.close();
    }


    /**
     * edit  群公告
     *
     * @param  em_group_id 环信群组id
     */
    public synchronized void editGroupNotice(String em_group_id, String notice) {
        // Writes notice, which only getGroupDetail reads back. An unknown group is ignored.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{em_group_id}, null, null, null);

            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("notice", notice);
                db.update("group_list", values, "em_id=? ", new String[]{em_group_id});

            }
            cursor.close();
        }
        db.close();
    }

    /**
     * edit   群描述
     *
     * @param  em_group_id 环信群组id
     */
    public synchronized void editGroupDes(String em_group_id, String des) {
        // Writes description, the value returned by getGroupIntroduce.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{em_group_id}, null, null, null);

            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("description", des);
                db.update("group_list", values, "em_id=? ", new String[]{em_group_id});

            }
            cursor.close();
        }
        db.close();
    }

    /**
     * edit 群类别
     *
     * @param  em_group_id 环信群组id
     */
    public synchronized void editGroupClazz(String em_group_id, String clazz) {
        // Changing category moves the group between the lists returned by getAllGroupByCategory.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{em_group_id}, null, null, null);

            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("category", clazz);
                db.update("group_list", values, "em_id=? ", new String[]{em_group_id});


            }
            cursor.close();
        }
        db.close();
    }


    /**
     * edit 群封面
     *
     * @param  em_group_id 环信群组id
     */
    public synchronized void editGroupCover(String em_group_id, String cover) {
        // Writes cover, read back only through getGroupDetail.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{em_group_id}, null, null, null);

            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("cover", cover);
                db.update("group_list", values, "em_id=? ", new String[]{em_group_id});

            }
            cursor.close();
        }
        db.close();
    }


    /**
     * edit  群条件
     *
     * @param  em_group_id 环信群组id
     */
    public synchronized void editGroupCondition(String em_group_id, String condition) {
        // Writes condition; an unknown em_group_id leaves the table unchanged.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{em_group_id}, null, null, null);

            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("condition", condition);
                db.update("group_list", values, "em_id=? ", new String[]{em_group_id});

            }
            cursor.close();
        }
        db.close();
    }


    /**
     * edit  是否允许游客
     *
     * @param  em_group_id 环信群组id
     */
    public synchronized void editGroupAllowTourist(String em_group_id, String allow_tourist) {
        // Writes the same allow_tourist column as editGroupTourist below, so the two methods have
        // the same effect.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{em_group_id}, null, null, null);

            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("allow_tourist", allow_tourist);
                db.update("group_list", values, "em_id=? ", new String[]{em_group_id});

            }
            cursor.close();
        }
        db.close();
    }


    /**
     * edit  group count
     *
     * @param  em_group_id 环信群组id
     */
    public synchronized void editGroupCount(String em_group_id, String addcount) {
        // The given string replaces the stored count; it is not added to it. Example: with "10"
        // stored, passing "1" leaves "1", not "11".
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{em_group_id}, null, null, null);

            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("count", addcount);
                db.update("group_list", values, "em_id=? ", new String[]{em_group_id});

            }
            cursor.close();
        }
        db.close();
    }


    /**
     * edit  游客参加规则
     *
     * @param  em_group_id 环信群组id
     */
    public synchronized void editGroupTourist(String em_group_id, String tourist) {
        // Identical in effect to editGroupAllowTourist: both write allow_tourist for an existing
        // group only.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("group_list", null, "em_id=? ", new String[]{em_group_id}, null, null, null);

            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("allow_tourist", tourist);
                db.update("group_list", values, "em_id=? ", new String[]{em_group_id});
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * 根据类型查看用户所管理和加入的群组，类别为空时返回全部
     *
     * @param  category 类别
     */
    public synchronized List<SimpleGroupModel> getAllGroupByCategory(String category) {

        // A null or empty category returns all groups through getAllGroup(), which opens and
        // closes its own connection. Otherwise the category must match exactly, with no keyword
        // filter or ordering.
        List<SimpleGroupModel> list = null;
        if (TextUtils.isEmpty(category)) {
            list = getAllGroup();
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            list = new ArrayList<>();
            if (db.isOpen()) {
                Cursor cursor = db.query("group_list", null, "category=? ", new String[]{category}, null, null, null);
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("gropu_id"));
                    String em_id = cursor.getString(cursor.getColumnIndex("em_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
                    SimpleGroupModel model = new SimpleGroupModel(id, name, avatar, em_id);
                    list.add(model);
                }
                cursor.close();
            }
            db.close();
        }


        return list;
    }


    /**
     * Reads both tables on one connection and closes it once at the end. Contacts come back in
     * first_letter order with no type filter, so blacklisted rows are included, while groups keep
     * table order. Empty lists are returned when a table is empty or the database is not open.
     */
    public synchronized GroupAndContactsModel getGroupAndContacts() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<ContactListModel> c_list = new ArrayList<>();
        ArrayList<SimpleGroupModel> g_list = new ArrayList<>();
        if (db.isOpen()) {
            Cursor c_cursor = db.query("contacts_list", null, null, null, null, null, "first_letter asc");

            if (c_cursor.getCount() > 0) {
                while (c_cursor.moveToNext()) {
                    ContactListModel model = new ContactListModel();
                    model.setFriend_id(c_cursor.getString(c_cursor.getColumnIndex("friend_id")));
                    model.setFriend_nickname(c_cursor.getString(c_cursor.getColumnIndex("friend_nickname")));
                    String avatar = c_cursor.getString(c_cursor.getColumnIndex("friend_avatar"));
                    model.setFriend_avatar(avatar);
                    model.setMark(c_cursor.getString(c_cursor.getColumnIndex("mark")));
                    String type = c_cursor.getString(c_cursor.getColumnIndex("type"));
                    model.setType(type);
                    String is_techer = c_cursor.getString(c_cursor.getColumnIndex("is_teacher"));
                    model.setIs_teacher(is_techer);
                    model.setFirst_letter(c_cursor.getString(c_cursor.getColumnIndex("first_letter")));
                    c_list.add(model);


                }

                c_cursor.close();
            }

            Cursor g_cursor = db.query("group_list", null, null, null, null, null, null);

            if (g_cursor.getCount() > 0) {

                while (g_cursor.moveToNext()) {
                    String id = g_cursor.getString(g_cursor.getColumnIndex("gropu_id"));
                    String em_id = g_cursor.getString(g_cursor.getColumnIndex("em_id"));
                    String name = g_cursor.getString(g_cursor.getColumnIndex("name"));
                    String avatar = g_cursor.getString(g_cursor.getColumnIndex("avatar"));
                    SimpleGroupModel model = new SimpleGroupModel(id, name, avatar, em_id);
                    g_list.add(model);
                }
                g_cursor.close();
            }


        }
        // The constructor takes the groups first and the contacts second, the reverse of the order
        // in which they were read.
        GroupAndContactsModel model = new GroupAndContactsModel(g_list, c_list);
        db.close();
        return model;
    }


}
