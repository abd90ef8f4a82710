/*
 * Do-not-disturb records are reached through this class: its static strings name the table and
 * columns that LinkerDBHelper uses to build it, and each method forwards to the shared
 * LinkerDBManger. Constructing an instance is what runs the manager's onInit with the given
 * context.
 */
package com.weltavia.linker.db;

import android.content.Context;

import com.weltavia.linker.model.DisturbModel;

public class NoDisturbDao {
	public static String TABLE_NAME = "disturn_type";
	public static String NO_DISTURB_USER_ID = "user_id";
	public static String NO_DISTURB_FROM = "msg_from";
	public static String NO_DISTURB_CHAT_TYPE = "chat_type";
	public static String NO_DISTURB_TYPE = "disturb_type";

	public NoDisturbDao(Context context) {
		LinkerDBManger.getInstance().onInit(context);
	}

	public void addDisturbType(DisturbModel model) {
		LinkerDBManger.getInstance().addDisturbType(model);
	}

	public void delDisturb(DisturbModel model) {
		LinkerDBManger.getInstance().delDisturb(model);
	}

	/**
	 * Looks up the stored type for the given user, source and chat type; the returned string comes
	 * straight from the manager.
	 */
	public String getDisturbType(String user_id,String from,String chat_type){
		return LinkerDBManger.getInstance().getDisturbType(user_id, from,chat_type);
	}

}
