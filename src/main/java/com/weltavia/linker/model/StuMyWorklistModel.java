/*
 * Describes one piece of recorded work: its id, audio reference and length, creation time, several
 * counters and an is_teacher flag. Every value, counters included, is held as a string with a
 * plain getter and setter, and nothing is computed from other fields.
 */
package com.weltavia.linker.model;

public class StuMyWorklistModel {
    private String id;
    private String audio;
    /**
     * audio_time is text, so any duration arithmetic needs parsing first.
     */
    private String audio_time;
    private String create_at;
    /**
     * comment_num, teacher_comment_num and student_comment_num are set independently. Nothing here
     * keeps the total equal to the two parts, so a caller that needs them consistent must check
     * this itself.
     */
    private String comment_num;
    private String star_num;
    private String teacher_comment_num;
    private String student_comment_num;
    private String is_teacher;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAudio_time() {
        return audio_time;
    }

    public void setAudio_time(String audio_time) {
        this.audio_time = audio_time;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getStar_num() {
        return star_num;
    }

    public void setStar_num(String star_num) {
        this.star_num = star_num;
    }

    public String getTeacher_comment_num() {
        return teacher_comment_num;
    }

    public void setTeacher_comment_num(String teacher_comment_num) {
        this.teacher_comment_num = teacher_comment_num;
    }

    public String getStudent_comment_num() {
        return student_comment_num;
    }

    public void setStudent_comment_num(String student_comment_num) {
        this.student_comment_num = student_comment_num;
    }

    public String getIs_teacher() {
        return is_teacher;
    }

    public void setIs_teacher(String is_teacher) {
        this.is_teacher = is_teacher;
    }
}
