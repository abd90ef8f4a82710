/*
 * Describes one homework item with title, audio, type, counters and times as strings, and its
 * author as a nested WjhFromModel marked with InstanceModel. It can be built empty and filled by
 * setters, or built whole by the eight-argument constructor. It is Serializable along with its
 * nested author.
 */
package com.weltavia.linker.model;

import com.weltavia.linker.imp.InstanceModel;

import java.io.Serializable;

public class WjhFindHomeworkModel implements Serializable {
    private String id;
    private String title;
    private String audio;
    private String type;
    private String comment_num;
    private String create_at;
    /**
     * audio_time is text, so a caller formatting a duration must parse it and handle null.
     */
    private String audio_time;
    @InstanceModel
    private WjhFromModel from;

    public WjhFindHomeworkModel() {
    }

    /**
     * Seven string parameters come before from, so swapping two of them compiles without error and
     * stores values under the wrong fields.
     */
    public WjhFindHomeworkModel(String id, String title, String audio, String type, String comment_num, String create_at, String audio_time, WjhFromModel from) {
        this.id = id;
        this.title = title;
        this.audio = audio;
        this.type = type;
        this.comment_num = comment_num;
        this.create_at = create_at;
        this.audio_time = audio_time;
        this.from = from;
    }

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

    public String getAudio_time() {
        return audio_time;
    }

    public void setAudio_time(String audio_time) {
        this.audio_time = audio_time;
    }

    public WjhFromModel getFrom() {
        return from;
    }

    public void setFrom(WjhFromModel from) {
        this.from = from;
    }
}
