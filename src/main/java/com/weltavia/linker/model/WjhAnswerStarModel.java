/*
 * Holds an id, avatar and nickname as three strings with plain accessors and no validation; every
 * field is null until its setter runs.
 */
package com.weltavia.linker.model;

public class WjhAnswerStarModel {
    private String id;
    private String avatar;
    private String nickname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
