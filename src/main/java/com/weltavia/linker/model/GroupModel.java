/*
 * Holds a group list with a server time string. server_time defaults to "0" and groups to an empty
 * list, so both are non-null until a setter replaces them.
 */
package com.weltavia.linker.model;

import java.util.ArrayList;

public class GroupModel
{

	private String server_time = "0";

	private ArrayList<GroupListModel> groups = new ArrayList<GroupListModel>();

	public String getServer_time()
	{
		return server_time;
	}

	public void setServer_time(String server_time)
	{
		this.server_time = server_time;
	}

	public ArrayList<GroupListModel> getGroups()
	{
		return groups;
	}

	public void setGroups(ArrayList<GroupListModel> groups)
	{
		this.groups = groups;
	}

}
