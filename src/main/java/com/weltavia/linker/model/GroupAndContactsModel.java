/*
 * Pairs a list of simple groups with a list of contacts. Both lists are null after the no-argument
 * constructor. They become non-null only through the setters or the two-argument constructor,
 * which keeps the references it is given.
 */
package com.weltavia.linker.model;

import java.util.ArrayList;

/**
 * 给组成员选择服务的model
 * */

public class GroupAndContactsModel
{
	/**
	 * 群列表
	 * */
	private ArrayList<SimpleGroupModel> groupList;
	/**
	 * 联系人列表
	 * */
	private ArrayList<ContactListModel> contactList;

	public ArrayList<SimpleGroupModel> getGroupList()
	{
		return groupList;
	}

	public void setGroupList(ArrayList<SimpleGroupModel> groupList)
	{
		this.groupList = groupList;
	}

	public ArrayList<ContactListModel> getContactList()
	{
		return contactList;
	}

	public void setContactList(ArrayList<ContactListModel> contactList)
	{
		this.contactList = contactList;
	}

	public GroupAndContactsModel()
	{
		super();
	}

	/**
	 * Stores the given lists as references, so later changes made by the caller show up in this
	 * model.
	 */
	public GroupAndContactsModel(ArrayList<SimpleGroupModel> groupList, ArrayList<ContactListModel> contactList)
	{
		super();
		this.groupList = groupList;
		this.contactList = contactList;
	}

}
