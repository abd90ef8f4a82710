/*
 * Supplies members to an indexed list. getIndexName chooses mark when it has text and nickname
 * otherwise, and getIndex maps that name through PinYinUtils to a letter from A to Z or to "#".
 * compareTo puts "#" entries after lettered ones, then orders entries under the same letter by
 * their full PinYinUtils head-character strings. getCityCode returns the avatar.
 */
package com.weltavia.linker.model;

import android.text.TextUtils;

import com.weltavia.linker.imp.Indexables;
import com.weltavia.linker.utils.PinYinUtils;

import java.io.Serializable;

/**
 * 群成员，type: 1 群主 2 管理员 8 游客 9 成员；索引按显示名（备注优先）的拼音首字母
 */
public class GroupMemberModel implements Indexables, Serializable {
    private String user_id;
    private String nickname;
    private String mark;
    private String avatar;
    private String type;

    /**
     * Leaves all fields null; getIndexName then returns "".
     */
    public GroupMemberModel() {
    }

    public GroupMemberModel(String user_id, String nickname, String mark, String avatar, String type) {
        this.user_id = user_id;
        this.nickname = nickname;
        this.mark = mark;
        this.avatar = avatar;
        this.type = type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getIndex() {
        String head = new PinYinUtils().getPinYinHeadChar(getIndexName());
        // A head string "ZS" gives "Z"; an empty head, or one starting with a digit or a
        // lower-case letter, gives "#", since only 'A' to 'Z' is accepted.
        return head.length() > 0 && head.charAt(0) >= 'A' && head.charAt(0) <= 'Z' ? head.substring(0, 1) : "#";
    }

    @Override
    public String getIndexName() {
        // TextUtils.isEmpty treats null and "" alike, so an empty mark falls back to nickname; if
        // both are null the result is "".
        String name = TextUtils.isEmpty(mark) ? nickname : mark;
        return name == null ? "" : name;
    }

    @Override
    public String getCityCode() {
        return avatar;
    }

    @Override
    public int compareTo(Indexables another) {
        if (!getIndex().equals(another.getIndex())) {
            return "#".equals(getIndex()) ? 1 : "#".equals(another.getIndex()) ? -1 : getIndex().compareTo(another.getIndex());
        }
        PinYinUtils utils = new PinYinUtils();
        // Within one letter, names compare by head-character strings with case kept, unlike
        // AreaPhoneListModel, which compares names ignoring case.
        return utils.getPinYinHeadChar(getIndexName()).compareTo(utils.getPinYinHeadChar(another.getIndexName()));
    }
}
