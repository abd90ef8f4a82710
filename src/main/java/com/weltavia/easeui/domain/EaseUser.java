/*
 * Mutable holder for one chat user's profile. The username is fixed at construction, while nick,
 * avatar and initial letter start null and are filled in through setters.
 */
package com.weltavia.easeui.domain;

/**
 * 聊天用户：IM 用户名（后台用户 id）及其昵称、头像
 */
public class EaseUser {
    private String username;
    private String nick;
    private String avatar;
    /**
     * Stays null until setInitialLetter is called; nothing here derives it from the nick.
     */
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
