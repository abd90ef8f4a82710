/*
 * Serializable record of one contact with every attribute held as a string. It holds an id,
 * nickname, avatar, remark name, teacher flag, type, nickname first letter and an added flag. Only
 * the plain getters and setters touch the fields, so nothing is validated or derived. A flag such
 * as is_teacher keeps whatever text was stored.
 */
package com.weltavia.linker.model;

import java.io.Serializable;

public class ContactListModel implements Serializable
{

	/**
	 * Identifier of the contact, kept as text rather than a number.
	 */
	private String friend_id;

	private String friend_nickname;
	/**
	 * 好友的头像
	 */
	private String friend_avatar;
	/**
	 * 好友备注名
	 */
	private String mark;
	/**
	 * true代表老师
	 */
	private String is_teacher;

	/**
	 * Type value with no encoding defined in this class.
	 */
	private String type;
	/**
	 * 名片昵称首字母
	 * */
	private String first_letter;
	/**
	 * 当前用户是否已加入到自己联系人中
	 * */
	private String is_add;

	public String getFriend_id()
	{
		return friend_id;
	}

	public void setFriend_id(String friend_id)
	{
		this.friend_id = friend_id;
	}

	public String getFriend_nickname()
	{
		return friend_nickname;
	}

	public void setFriend_nickname(String friend_nickname)
	{
		this.friend_nickname = friend_nickname;
	}

	public String getFriend_avatar()
	{
		return friend_avatar;
	}

	public void setFriend_avatar(String friend_avatar)
	{
		this.friend_avatar = friend_avatar;
	}

	public String getMark()
	{
		return mark;
	}

	public void setMark(String mark)
	{
		this.mark = mark;
	}

	public String getIs_teacher()
	{
		return is_teacher;
	}

	public void setIs_teacher(String is_teacher)
	{
		this.is_teacher = is_teacher;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getFirst_letter()
	{
		return first_letter;
	}

	public void setFirst_letter(String first_letter)
	{
		this.first_letter = first_letter;
	}

	public String getIs_add()
	{
		return is_add;
	}

	public void setIs_add(String is_add)
	{
		this.is_add = is_add;
	}

	/**
	 * Leaves every field null, including is_add.
	 */
	public ContactListModel()
	{
		super();
	}

	/**
	 * Fills seven of the eight fields. is_add is not a parameter and stays null until setIs_add is
	 * called.
	 */
	public ContactListModel(String friend_id, String friend_nickname, String friend_avatar, String mark, String is_teacher, String type, String first_letter)
	{
		super();
		this.friend_id = friend_id;
		this.friend_nickname = friend_nickname;
		this.friend_avatar = friend_avatar;
		this.mark = mark;
		this.is_teacher = is_teacher;
		this.type = type;
		this.first_letter = first_letter;
	}

}
