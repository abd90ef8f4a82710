/*
 * Describes one work item with id, title, audio reference, audio_time, type, comment_num and
 * create_at, all held as strings behind plain getters and setters. There is no constructor besides
 * the implicit empty one, so an instance starts with every field null and is filled in by setters.
 */
package com.weltavia.linker.model;

public class TeacherStuWorkListModel {
    private String id;
    private String title;
    private String audio;
    private String audio_time;
    /**
     * type is free text with no enum behind it, so only callers can enforce a set of allowed
     * values.
     */
    private String type;
    private String comment_num;
    private String create_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }
}
