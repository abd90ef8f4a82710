/*
 * Account summary for one user. It holds online and teacher flags, an account value, teaching and
 * learning times, a teacher count and a score, all as strings. The getters and setters only copy
 * values, so no flag is checked and no number is parsed here.
 */
package com.weltavia.linker.model;

public class UserAccountModel {
    /**
     * Online flag as a string. Its encoding is whatever the setter was given.
     */
    private String is_online;
    private String is_teacher;
    private String account;
    /**
     * 作为老师时间
     */
    private String teaching_time;
    /**
     * 作为学生时间
     */
    private String learning_time;
    /**
     * A count kept as a string like the other numeric fields, so arithmetic on it needs parsing
     * first.
     */
    private String teacher_num;
    /**
     * 帐户积分
     */
    private String score;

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

    public String getAccount() {

        return account;
    }

    public void setAccount(String account) {

        this.account = account;
    }

    public String getTeaching_time() {

        return teaching_time;
    }

    public void setTeaching_time(String teaching_time) {

        this.teaching_time = teaching_time;
    }

    public String getLearning_time() {

        return learning_time;
    }

    public void setLearning_time(String learning_time) {

        this.learning_time = learning_time;
    }

    public String getTeacher_num() {

        return teacher_num;
    }

    public void setTeacher_num(String teacher_num) {

        this.teacher_num = teacher_num;
    }

    public String getScore() {

        return score;
    }

    public void setScore(String score) {

        this.score = score;
    }

}
