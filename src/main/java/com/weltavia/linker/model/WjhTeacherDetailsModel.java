/*
 * Gathers a teacher's full detail record: identity and profile text, online state, score and
 * prices, tags, relation flags, counts and timestamps, plus a list of
 * WjhTeacherDetailsCommentModel entries. Every scalar value is a string with a plain getter and
 * setter, so numbers and flags reach callers as text to be parsed or compared. The class is
 * Serializable, and because ArrayList and the comment model are both Serializable, the comment
 * list is written out along with the rest.
 */
package com.weltavia.linker.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure. Adding or
 * changing a field makes data serialized before the change fail to load.
 */
public class WjhTeacherDetailsModel implements Serializable {
    private String id;
    private String nickname;
    private String avatar;
    private String gender;
    private String birthday_year;
    private String country;
    private String online;
    private String score;
    /**
     * price and num_price are two separate strings; nothing here derives one from the other or
     * checks that both parse as numbers.
     */
    private String price;
    private String num_price;
    private String pronunciation;
    private String teaching_time;
    private String introduce;
    private String video_introduce;
    private String type;
    /**
     * tags is a single string, so splitting it into separate labels is the caller's job.
     */
    private String tags;
    private String account;
    /**
     * is_favorite, is_notice and friend_type are text flags rather than booleans, so callers
     * compare strings and must treat null as its own case.
     */
    private String is_favorite;
    private String is_notice;
    private String friend_type;
    /**
     * comment_num is stored apart from the comment list and is not kept in step with its size, so
     * the two can disagree.
     */
    private String comment_num;
    private ArrayList<WjhTeacherDetailsCommentModel> comment;
    /**
     * expenditure and last_time are plain strings, so any amount or time arithmetic requires
     * parsing them first.
     */
    private String expenditure;
    private String last_time;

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum_price() {
        return num_price;
    }

    public void setNum_price(String num_price) {
        this.num_price = num_price;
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

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getVideo_introduce() {
        return video_introduce;
    }

    public void setVideo_introduce(String video_introduce) {
        this.video_introduce = video_introduce;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getIs_notice() {
        return is_notice;
    }

    public void setIs_notice(String is_notice) {
        this.is_notice = is_notice;
    }

    public String getFriend_type() {
        return friend_type;
    }

    public void setFriend_type(String friend_type) {
        this.friend_type = friend_type;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this model. It
     * is null until setComment runs.
     */
    public ArrayList<WjhTeacherDetailsCommentModel> getComment() {
        return comment;
    }

    public void setComment(ArrayList<WjhTeacherDetailsCommentModel> comment) {
        this.comment = comment;
    }

    public String getExpenditure() {
        return expenditure;
    }

    public void setExpenditure(String expenditure) {
        this.expenditure = expenditure;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }
}
