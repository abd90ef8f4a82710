/*
 * Carries a user id, nickname, avatar and creation time as strings, built either empty or all at
 * once and then read or changed field by field.
 */
package com.weltavia.linker.model;

public class ShiledModel {
    private String user_id;
    private String nickname;
    private String avatar;
    private String create_at;

    public ShiledModel() {
    }

    /**
     * All four parameters are strings, so passing them in the wrong order compiles and silently
     * stores values under the wrong fields.
     */
    public ShiledModel(String user_id, String nickname, String avatar, String create_at) {
        this.user_id = user_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.create_at = create_at;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }
}
