/*
 * Describes a user attached to other records, with identity, teaching details, price, score, tags
 * and an is_favorite flag, all held as twelve strings. It is Serializable so that models holding
 * it, such as WjhFindHomeworkModel, can be serialized with it included. Instances are built either
 * empty and filled by setters, or all at once through the twelve-argument constructor.
 */
package com.weltavia.linker.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure. Changing the
 * fields breaks reading back objects serialized earlier.
 */
public class WjhFromModel implements Serializable {
    private String user_id;
    private String nickname;
    private String avatar;
    private String country;
    private String pronunciation;
    private String teaching_time;
    private String type;
    /**
     * online, price and score are text, so callers parse them and handle null.
     */
    private String online;
    private String price;
    private String score;
    /**
     * tags is one string, not a list, so splitting it into separate tags is left to callers.
     */
    private String tags;
    private String is_favorite;

    public WjhFromModel() {
    }

    /**
     * All twelve parameters are strings, so the compiler cannot catch two swapped arguments. The
     * order here matches the field declarations, with user_id first and is_favorite last.
     */
    public WjhFromModel(String user_id, String nickname, String avatar, String country, String pronunciation, String teaching_time, String type, String online, String price, String score, String tags, String is_favorite) {
        this.user_id = user_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.country = country;
        this.pronunciation = pronunciation;
        this.teaching_time = teaching_time;
        this.type = type;
        this.online = online;
        this.price = price;
        this.score = score;
        this.tags = tags;
        this.is_favorite = is_favorite;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public String getTeaching_time() {
        return teaching_time;
    }

    public void setTeaching_time(String teaching_time) {
        this.teaching_time = teaching_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }
}
