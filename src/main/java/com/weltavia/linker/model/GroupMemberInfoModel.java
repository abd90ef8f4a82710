/*
 * Holds a member count as a string next to a list of group members. The count is never computed
 * from the list, so the two values can differ.
 */
package com.weltavia.linker.model;

import java.util.ArrayList;

public class GroupMemberInfoModel
{

	private String count;

	private ArrayList<GroupMemberModel> users;

	public String getCount()
	{
		return count;
	}

	public void setCount(String count)
	{
		this.count = count;
	}

	public ArrayList<GroupMemberModel> getUsers()
	{
		return users;
	}

	public void setUsers(ArrayList<GroupMemberModel> users)
	{
		this.users = users;
	}

}
