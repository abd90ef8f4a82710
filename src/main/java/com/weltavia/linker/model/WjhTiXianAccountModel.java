/*
 * Plain serializable holder for five string fields (id, platform, avatar, account, is_bind), each
 * read and written only through its getter and setter. It has no logic of its own.
 */
package com.weltavia.linker.model;

import java.io.Serializable;

public class WjhTiXianAccountModel implements Serializable {
    private String id;
    private String platform;
    private String avatar;
    private String account;
    /**
     * Kept as a string, not a boolean, so whatever the setter gets is stored unchanged; nothing
     * here parses or checks it.
     */
    private String is_bind;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getIs_bind() {
        return is_bind;
    }

    public void setIs_bind(String is_bind) {
        this.is_bind = is_bind;
    }
}
