/*
 * Keeps two image references for a user, avatar and cover, as strings that start null and are
 * replaced whole by their setters.
 */
package com.weltavia.linker.model;

public class UserAvatarModel {
    private String avatar;
    private String cover;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
