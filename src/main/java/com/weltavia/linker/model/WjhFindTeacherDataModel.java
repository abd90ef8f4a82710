/*
 * Holds one teacher entry with id, avatar, nickname, country, online status, price, pronunciation
 * and score, each as a string with a plain getter and setter.
 */
package com.weltavia.linker.model;

public class WjhFindTeacherDataModel {
    private String id;
    private String avatar;
    private String nickname;
    private String country;
    /**
     * online is a string rather than a boolean, so callers compare its text and must treat null as
     * a separate case.
     */
    private String online;
    /**
     * price and score are text, so parse them before arithmetic; sorting the strings gives text
     * order, where "9" sorts after "10".
     */
    private String price;
    private String pronunciation;
    private String score;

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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
