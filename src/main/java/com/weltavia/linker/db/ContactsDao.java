/*
 * Facade over the LinkerDBManger singleton for contact data. Constructing a ContactsDao runs the
 * manager's onInit with the given context, and every method then forwards straight to that
 * singleton. As a result, all ContactsDao instances share one store. The constants spell out the
 * contacts_list table name and its column names as strings.
 */
package com.weltavia.linker.db;

import android.content.Context;
import android.util.Log;

import com.weltavia.easeui.domain.EaseUser;
import com.weltavia.linker.model.ContactListModel;
import com.weltavia.linker.model.ContactsGroupModel;
import com.weltavia.linker.model.GroupAndContactsModel;

import java.util.List;
import java.util.Map;

public class ContactsDao {
	public static final String TABLE_NAME = "contacts_list";

	public static final String CONTACTS_FRIEND_ID = "friend_id";
	public static final String CONTACTS_FRIEND_AVATAR = "friend_avatar";
	public static final String CONTACTS_FRIEND_NICKNAME = "friend_nickname";
	public static final String CONTACTS_IS_TEACHER = "is_teacher";
	public static final String CONTACTS_FIRST_LETTER = "first_letter";
	public static final String CONTACTS_TYPE = "type";
	public static final String CONTACTS_MARK = "mark";

    public ContactsDao(Context ctx) {
    	Log.i("cyb", "ContactsDao");
    	// Runs on every construction, even when GroupDao or another ContactsDao has already
    	// initialised the same shared manager.
    	LinkerDBManger.getInstance().onInit(ctx);
    }
	
	public List<ContactsGroupModel> getContacts(){
		return LinkerDBManger.getInstance().getAllContaces();
	}

	public List<ContactListModel> getContactList(){
		return LinkerDBManger.getInstance().getContaceList();
	}

	/**
	 * Unlike getContacts, which returns grouped models, this returns users in a map keyed by
	 * string.
	 */
	public Map<String, EaseUser> getContactsNoGroup(){
		return LinkerDBManger.getInstance().getContactsNoGroup();
	}

	public List<ContactListModel> getBlack(){
		return LinkerDBManger.getInstance().getAllBlack();
	}
	
	public void saveContacts(List<ContactListModel> contactList ){
		LinkerDBManger.getInstance().saveContactList(contactList);
	}

	public void addContacts(ContactListModel user){
		LinkerDBManger.getInstance().addContact(user);
	}

	/**
	 * Updates avatar, name, teacher flag and first letter only; the mark is changed separately
	 * through editMark.
	 */
	public void updataContact(String friend_id,String friend_avatar,
			String friend_name,String is_teacher,String first_letter){
		LinkerDBManger.getInstance().upContactsData(friend_id,friend_avatar,
				friend_name,is_teacher,first_letter);
	}
	
	/**
	 * Returns the manager's int result unchanged.
	 */
	public int delContact(String friend_id){
		return LinkerDBManger.getInstance().delContacts(friend_id);
	}

	public String getMark(String friend_id){
		return LinkerDBManger.getInstance().getMark(friend_id);
	}

	public String getNickName(String friend_id){
		return LinkerDBManger.getInstance().getNickname(friend_id);
	}

	public void editMark(String friend_id , String mark){
		LinkerDBManger.getInstance().editMark(friend_id,mark);
	}
	
	public int clear(){
		return LinkerDBManger.getInstance().clear();
	}

	public void blackToFriend(String friend_id){
		LinkerDBManger.getInstance().blackToFriend(friend_id);
	}

	public void addBlack(String friend_id){
		LinkerDBManger.getInstance().addBlack(friend_id);
	}

	public boolean isStranger(String friend_id){
		return LinkerDBManger.getInstance().isStranger(friend_id);
	}

	public boolean isTeacher(String friend_id){
		return LinkerDBManger.getInstance().isTeacher(friend_id);
	}

	public GroupAndContactsModel getAllGroupAndContacts(){
		return LinkerDBManger.getInstance().getGroupAndContacts();
	}

}
