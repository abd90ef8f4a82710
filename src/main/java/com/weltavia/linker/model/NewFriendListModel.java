/*
 * Holds one new-friend entry: the friend's id, nickname and avatar as strings, each null until
 * set, with no checks.
 */
package com.weltavia.linker.model;

public class NewFriendListModel {
    private String friend_id;
    private String nickname;
    private String avatar;

    public String getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
