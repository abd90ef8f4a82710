/*
 * Holds one course history row as strings: user and teacher ids, an avatar, teaching_time,
 * create_at and end_at. There are only getters and setters with no parsing, so times stay in
 * whatever text form they were set in.
 */
package com.weltavia.linker.model;

public class CourseHistoryListModel {
    private String user_id;
    private String teacher_id;
    private String avatar;
    private String teaching_time;
    private String create_at;
    private String end_at;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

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

    public String getTeaching_time() {
        return teaching_time;
    }

    public void setTeaching_time(String teaching_time) {
        this.teaching_time = teaching_time;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }
}
