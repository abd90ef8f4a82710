/*
 * Names the chat-user table's columns and forwards saves and lookups to the shared DemoDBManager,
 * after passing it a Context.
 */
package com.weltavia.chat.db;

import android.content.Context;

import com.weltavia.easeui.domain.EaseUser;

/**
 * 聊天用户（昵称、头像）
 */
public class UserDao {
    public static final String TABLE_NAME = "uers";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_AVATAR = "avatar";

    public UserDao(Context context) {
        DemoDBManager.getInstance().onInit(context);
    }

    public void saveContact(EaseUser user) {
        DemoDBManager.getInstance().saveContact(user);
    }

    public EaseUser getContact(String username) {
        // Gives null for a user with no stored row.
        return DemoDBManager.getInstance().getContact(username);
    }
}
