/*
 * Holds a signed-in account's identity, token, password, contact details and status values, all as
 * strings. Getters and setters are plain with no checks, so status values such as is_teacher and
 * is_online stay text and must be compared as strings. Unlike several other models here, it does
 * not implement Serializable, so it cannot travel in an Intent extra as a Serializable.
 */
package com.weltavia.linker.model;

public class LoginModel {
    private String id;
    private String token;
    private String password;
    private String nickname;
    private String avatar;
    private String phone;
    private String email;
    private String linker;
    private String is_teacher;
    private String is_online;
    private String last_ui;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLinker() {
        return linker;
    }

    public void setLinker(String linker) {
        this.linker = linker;
    }

    public String getIs_teacher() {
        return is_teacher;
    }

    public void setIs_teacher(String is_teacher) {
        this.is_teacher = is_teacher;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public String getLast_ui() {
        return last_ui;
    }

    public void setLast_ui(String last_ui) {
        this.last_ui = last_ui;
    }
}
