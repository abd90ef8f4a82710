/*
 * Holds a person's id, avatar, nickname, birth year, country and gender as strings behind plain
 * accessors, with every field null until set. Its fields match WjhSearchPersonModel one for one,
 * yet there is no shared supertype, so a change to one class is not carried over to the other.
 */
package com.weltavia.linker.model;

public class WjhSearchStrangerModel {
    private String id;
    private String avatar;
    private String nickname;
    private String birthday_year;
    private String country;
    private String gender;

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

    public String getBirthday_year() {
        return birthday_year;
    }

    public void setBirthday_year(String birthday_year) {
        this.birthday_year = birthday_year;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
