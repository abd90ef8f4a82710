/*
 * Holds the text of one group notice and its read flag. Both are strings with no default and stay
 * null until set.
 */
package com.weltavia.linker.model;

public class GroupNoticeModel
{

	private String is_read_notice;

	private String notice;

	public String getIs_read_notice()
	{
		return is_read_notice;
	}

	public void setIs_read_notice(String is_read_notice)
	{
		this.is_read_notice = is_read_notice;
	}

	public String getNotice()
	{
		return notice;
	}

	public void setNotice(String notice)
	{
		this.notice = notice;
	}
}
