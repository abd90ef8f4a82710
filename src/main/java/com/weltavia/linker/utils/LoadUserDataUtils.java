/*
 * Reloads the user's contacts, groups and shield list from the server into local DAOs after
 * clearing them, then tells the caller's Handler it is done. loadUserData runs the steps in order
 * on a background thread: contacts, then groups, then the shield list, each retried on a failed
 * code and passed over once its attempts run out. Only the last step sends a message, whose what
 * is the Integer stored under "finish" in the caller's map, so that map must hold that key.
 */
package com.weltavia.linker.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.weltavia.baseui.utils.HHModelUtils;
import com.weltavia.linker.data.FriendsDataManager;
import com.weltavia.linker.data.GroupDataManager;
import com.weltavia.linker.data.UserDataManager;
import com.weltavia.linker.db.ContactsDao;
import com.weltavia.linker.db.GroupDao;
import com.weltavia.linker.db.ShieldDao;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.ContactModel;
import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.model.GroupModel;
import com.weltavia.linker.model.ShiledModel;

import java.util.List;
import java.util.Map;

public class LoadUserDataUtils {

	private Context context;
	private Map<String, Integer> map;
	private Handler handler;

	private ShieldDao shieldDao;
	private ContactsDao contactsDao;
	private GroupDao groupDao;
	/**
	 * Attempt counters start at 1 and rise after each failure; with maxCount 3, contacts and
	 * groups get three attempts and the shield list six.
	 */
	private int shiled_count = 1;
	private int contact_count = 1;
	private int group_count = 1;

	private static LoadUserDataUtils loadUserDataUtils;

	private final int maxCount = 3;

	public LoadUserDataUtils() {

	}

	/**
	 * Created on the first call and reused on later calls.
	 */
	public static LoadUserDataUtils getInstance() {
		if (loadUserDataUtils == null) {
			loadUserDataUtils = new LoadUserDataUtils();
		}
		return loadUserDataUtils;
	}

	public void loadUserData(Context context, Handler handler, Map<String, Integer> map) {
		shieldDao = new ShieldDao(context);
		contactsDao = new ContactsDao(context);
		groupDao = new GroupDao(context);
		// Tables are emptied before any request, so a step whose attempts all fail leaves its
		// table empty.
		shieldDao.clean();
		contactsDao.clear();
		groupDao.clean();
		this.map = map;
		this.handler = handler;
		this.context = context;
		// Returns at once; the chain continues on the thread getContactList starts.
		getContactList();
	}

	private void getShieleList() {
		sendMsg(LoadUserData.SHILED);
		String result = FriendsDataManager.getShieldListg(context);
		Log.i("LoadUserDataUtils", "getShieleList result==" + result);
		int code = JsonParse.getResponceCode(result);
		List<ShiledModel> list = HHModelUtils.getModelList("code", "result", ShiledModel.class, result);
		// 100 is the success code GetDataUtils wraps around 2xx and 3xx replies.
		if (code != 100) {
			shiled_count++;
			if (shiled_count <= 2 * maxCount) {
				getShieleList();
			} else {
				sendMsg(LoadUserData.FINISH);
			}
		} else {
			// FINISH is sent after the shield rows are saved, so the handler sees them written.
			if (list != null && list.size() != 0) {
				shieldDao.saveAllShield(list);
			}
			sendMsg(LoadUserData.FINISH);
		}
	}

	private final String TAG = "LoadUserDataUtils";

	private void getContactList() {

		// Each retry calls getContactList again and so starts a new thread; getGroupList and
		// getShieleList then run on the thread of the last attempt.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = UserDataManager.getContactList(context, "0");
				Log.i(TAG, "getContactList result==" + result);
				int code = JsonParse.getResponceCode(result);
				if (code == 100) {
					ContactModel model = HHModelUtils.getModel("code", "result", ContactModel.class, result);
					UserInfoUtils.saveUserInfo(context, "get_contacts_time", model.getServer_time());
					List<ContactListModel> listModels = model.getFriends();
					if (listModels != null && listModels.size() > 0) {
						contactsDao.saveContacts(listModels);
					}
					getGroupList();
				} else {
					contact_count++;
					if (contact_count <= maxCount) {
						getContactList();
					} else {
						// A time of "0" is saved when contacts could not be loaded, and groups are
						// still fetched.
						UserInfoUtils.saveUserInfo(context, "get_contacts_time", 0 + "");
						getGroupList();
					}
				}
			}
		}).start();
	}

	private void getGroupList() {
		sendMsg(LoadUserData.GROUP);
		String result = GroupDataManager.getGroup(context, "0");
		Log.i(TAG, "getGroupList result==" + result);
		int code = JsonParse.getResponceCode(result);
		if (code == 100) {
			GroupModel model = HHModelUtils.getModel("code", "result", GroupModel.class, result);
			UserInfoUtils.saveUserInfo(context, "get_group_time", model.getServer_time());
			List<GroupListModel> listModels = model.getGroups();
			if (listModels != null && listModels.size() > 0) {
				groupDao.saveGroup(listModels);
			}
			getShieleList();
		} else {
			group_count++;
			if (group_count <= maxCount) {
				getGroupList();
			} else {
				UserInfoUtils.saveUserInfo(context, "get_group_time", 0 + "");
				getShieleList();
			}
		}

	}

	enum LoadUserData {
		GROUP, SHILED, FINISH
	}

	/**
	 * GROUP and SHILED reach the default branch and send nothing; only FINISH posts a message,
	 * with map.get("finish") as its what.
	 */
	private void sendMsg(LoadUserData state) {
		switch (state) {
		case FINISH:
			Log.i("cyb", "handler FINISH");
			handler.sendEmptyMessage(map.get("finish"));
			break;

		default:
			break;
		}
	}

}
