/*
 * Holds one teacher entry of a list: id, avatar, nickname, score, country and is_notice, all as
 * strings with plain getters and setters and no default other than null.
 */
package com.weltavia.linker.model;

public class StuCollectTeacherListModel {
    private String teacher_id;
    private String avatar;
    private String nickname;
    /**
     * Score is text, so callers must parse it and decide what null or non-numeric input means.
     */
    private String score;
    private String country;
    /**
     * is_notice is a string flag, not a boolean, so callers compare its text.
     */
    private String is_notice;

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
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

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIs_notice() {
        return is_notice;
    }

    public void setIs_notice(String is_notice) {
        this.is_notice = is_notice;
    }
}
