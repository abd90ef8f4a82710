/*
 * Holds a contact list and a server time string. server_time starts as "0" and friends starts as
 * an empty list, so neither is null unless a setter stores null.
 */
package com.weltavia.linker.model;

import java.util.ArrayList;

public class ContactModel
{

	private String server_time = "0";

	/**
	 * Starts as a new empty list. getFriends returns this same list, so callers who add to it
	 * change this model.
	 */
	private ArrayList<ContactListModel> friends = new ArrayList<ContactListModel>();

	public String getServer_time()
	{
		return server_time;
	}

	public void setServer_time(String server_time)
	{
		this.server_time = server_time;
	}

	public ArrayList<ContactListModel> getFriends()
	{
		return friends;
	}

	public void setFriends(ArrayList<ContactListModel> friends)
	{
		this.friends = friends;
	}

}
