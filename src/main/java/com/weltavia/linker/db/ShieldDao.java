/*
 * Blocked users are reached through this class: its static strings give the table and column names
 * that LinkerDBHelper uses to create the table. The constructor runs onInit on the shared
 * LinkerDBManger. Every method, from bulk save to the membership check, delegates to that manager.
 */
package com.weltavia.linker.db;

import android.content.Context;

import com.weltavia.linker.model.ShiledModel;

import java.util.List;

public class ShieldDao {
	public static String TABLE_NAME = "shield";
	public static String SHIELD_USER_ID = "user_id";
	public static String SHIELD_USER_NICKNAME = "nickname";
	public static String SHIELD_USER_AVATAR = "avatar";
	public static String SHIELD_USER_CREATE_AT = "create_at";

	public ShieldDao(Context context) {
		LinkerDBManger.getInstance().onInit(context);
	}
	
	public void saveAllShield(List<ShiledModel> list) {
		LinkerDBManger.getInstance().saveAllShield(list);
	}
	
	public void addShield(ShiledModel model) {
		LinkerDBManger.getInstance().addShiled(model);
	}

	public void delShiled(String user_id) {
		LinkerDBManger.getInstance().delShiled(user_id);
	}

	public void clean() {
		LinkerDBManger.getInstance().cleanShiled();
	}
	
	public boolean isShiled(String user_id){
		return LinkerDBManger.getInstance().isShiled(user_id);
	}
	
	
}
