/*
 * Holds a user's identity and relation data as strings plus a nested ProfileModel, with the
 * profile field marked with InstanceModel. getProfile returns null until setProfile has been
 * called, so callers must check it before reading any profile detail.
 */
package com.weltavia.linker.model;

import com.weltavia.linker.imp.InstanceModel;

public class UserInfoModel {
    private String id;
    private String nickname;
    private String avatar;
    private String linker;
    private String from;
    /**
     * friend_type and reverse_friend_type are stored separately, so the relation in each direction
     * can differ, and nothing here keeps them matched.
     */
    private String friend_type;
    private String friend_mark;
    private String reverse_friend_type;
    @InstanceModel
    private ProfileModel profile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getLinker() {
        return linker;
    }

    public void setLinker(String linker) {
        this.linker = linker;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFriend_type() {
        return friend_type;
    }

    public void setFriend_type(String friend_type) {
        this.friend_type = friend_type;
    }

    public String getFriend_mark() {
        return friend_mark;
    }

    public void setFriend_mark(String friend_mark) {
        this.friend_mark = friend_mark;
    }

    public String getReverse_friend_type() {
        return reverse_friend_type;
    }

    public void setReverse_friend_type(String reverse_friend_type) {
        this.reverse_friend_type = reverse_friend_type;
    }

    public ProfileModel getProfile() {
        return profile;
    }

    /**
     * Stores the given reference itself, so later changes made through that ProfileModel show up
     * here too.
     */
    public void setProfile(ProfileModel profile) {
        this.profile = profile;
    }
}
