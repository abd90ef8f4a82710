/*
 * Pinned chats, stored as user id and friend id pairs, are reached through this class. The
 * constructor runs onInit on the shared LinkerDBManger, and each call forwards to it. delTop
 * returns the manager's int result unchanged.
 */
package com.weltavia.linker.db;

import android.content.Context;

public class ToTopDao {
	public static String TABLE_NAME = "to_top";
	public static String TO_TOP_USER_ID = "user_id";
	public static String TO_TOP_FRIEND_ID = "friend_id";
	
	public ToTopDao(Context context) {
		LinkerDBManger.getInstance().onInit(context);
	}
	
	public boolean isTop(String user_id,String friend_id){
		return LinkerDBManger.getInstance().isTop(user_id, friend_id);
	}
	
	public void addTop(String user_id,String friend_id){
		LinkerDBManger.getInstance().addTop(user_id, friend_id);
	}
	
	public int delTop(String user_id,String friend_id){
		return LinkerDBManger.getInstance().delTop(user_id, friend_id);
	}

}
