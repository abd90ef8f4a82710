/*
 * Facade over the LinkerDBManger singleton for group data. Construction runs the manager's onInit,
 * and each method forwards to that shared instance, so every GroupDao and ContactsDao works on the
 * same store. Reads return names, details or lists, and each edit method changes a single field of
 * one group by id. The constants spell out the group_list table name and its column names.
 */
package com.weltavia.linker.db;

import android.content.Context;
import android.util.Log;

import com.weltavia.linker.model.GroupListModel;
import com.weltavia.linker.model.SimpleGroupModel;

import java.util.List;

public class GroupDao {
	public static final String TABLE_NAME = "group_list";

	/**
	 * The constant's value is spelled gropu_id as written, so any query built from it uses that
	 * exact column name.
	 */
	public static final String GROPU_ID = "gropu_id";
	public static final String GROPU_EM_ID = "em_id";
	public static final String GROPU_AVATAR = "avatar";
	public static final String GROPU_NAME = "name";
	public static final String GROPU_DESCRIPTION = "description";
	public static final String GROPU_CATEGORY = "category";
	public static final String GROPU_NOTICE = "notice";
	public static final String GROPU_CONDITION = "condition";
	public static final String GROPU_MAX = "max";
	public static final String GROPU_COUNT = "count";
	public static final String GROPU_COVER = "cover";
	public static final String GROPU_ALLOW_TOURIST = "allow_tourist";
	public static final String GROPU_ALLOW_INVITES = "allow_invites";
	public static final String GROPU_USER_TYP = "user_typ";
	public static final String GROPU_CREATE_AT = "create_at";
	public static final String GROPU_UPDATE_AT = "update_at";


	public GroupDao(Context ctx) {
		Log.i("cyb", "ContactsDao");
		// Initialises the shared manager on every construction, as ContactsDao does.
		LinkerDBManger.getInstance().onInit(ctx);
	}

	public void saveGroup(List<GroupListModel> gropus){
		// The list and single-group saves map to the manager's saveGropus and saveGropu
		// respectively.
		LinkerDBManger.getInstance().saveGropus(gropus);
	}

	public void addGroup(GroupListModel group){
		LinkerDBManger.getInstance().saveGropu(group);
	}

	public void delGroup(String group_em_id){
		LinkerDBManger.getInstance().delGropu(group_em_id);
	}

	public List<SimpleGroupModel> getAllGroup(){
		// The no-argument form delegates with an empty keyword.
		return getAllGroup("");
	}

	public List<SimpleGroupModel> getAllGroup(String keyWorld){
		return LinkerDBManger.getInstance().getAllGroup(keyWorld);
	}

	/**
	 * Lookups take groupEmId, while the edit methods below take gropu_id; pass the kind of id each
	 * parameter names.
	 */
	public String getGroupName(String groupEmId){
		return LinkerDBManger.getInstance().getGroupName(groupEmId);
	}

	public String getGroupIntroduce(String groupEmId){
		return LinkerDBManger.getInstance().getGroupIntroduce(groupEmId);
	}

	public String getGroupClazz(String groupEmId){
		return LinkerDBManger.getInstance().getGroupClazz(groupEmId);
	}

	public List<SimpleGroupModel> getAllGroupByCategory(String categoryId){
		return LinkerDBManger.getInstance().getAllGroupByCategory(categoryId);
	}

	public GroupListModel getGroupDetail(String groupEmId){
		return LinkerDBManger.getInstance().getGroupDetail(groupEmId);
	}

	public String getGroupAvatar(String groupEmId){
		return LinkerDBManger.getInstance().getGroupAvatar(groupEmId);
	}

	public boolean isMemberOfGroup(String group_id){
		return LinkerDBManger.getInstance().isMemberOfGroup(group_id);
	}

	public void editGroupAvatar(String gropu_id,String avatar){
		LinkerDBManger.getInstance().editGroupAvatar(gropu_id,avatar);
	}

	public void editGroupName(String gropu_id,String name){
		LinkerDBManger.getInstance().editGroupName(gropu_id,name);
	}

	public void editGroupNotice(String gropu_id,String notice){
		LinkerDBManger.getInstance().editGroupNotice(gropu_id,notice);
	}

	public void editGroupDes(String gropu_id,String des){
		LinkerDBManger.getInstance().editGroupDes(gropu_id,des);
	}

	public void editGroupClazz(String gropu_id,String clazz){
		LinkerDBManger.getInstance().editGroupClazz(gropu_id,clazz);
	}

	public void editGroupCover(String gropu_id,String cover){
		LinkerDBManger.getInstance().editGroupCover(gropu_id,cover);
	}

	public void editGroupCondition(String gropu_id,String condition){
		LinkerDBManger.getInstance().editGroupCondition(gropu_id,condition);
	}

	public void editGroupAllowTourist(String gropu_id,String allowtourist){
		LinkerDBManger.getInstance().editGroupAllowTourist(gropu_id,allowtourist);
	}

	/**
	 * The count is passed and later returned as a String, not a number.
	 */
	public void editGroupCount(String gropu_id,String count){
		LinkerDBManger.getInstance().editGroupCount(gropu_id,count);
	}

	public String getGroupCount(String group_id) {
		return LinkerDBManger.getInstance().getGroupCount(group_id);
	}

	/**
	 * Returns the stored user type string that editUserType writes.
	 */
	public String getGroupUserTypet(String group_id) {
		return LinkerDBManger.getInstance().getGroupUserTypet(group_id);
	}

	public void editUserType(String gropu_id,String type){
		LinkerDBManger.getInstance().editUserType(gropu_id,type);
	}

	/**
	 * Delegates to the manager's cleanGropu.
	 */
	public void clean(){
		LinkerDBManger.getInstance().cleanGropu();
	}
}
