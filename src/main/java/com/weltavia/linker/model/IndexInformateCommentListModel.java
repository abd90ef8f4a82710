/*
 * Comment entry with its own audio and text, plus counters and star data. The reply time fields,
 * reply_user_info, the stars list and star_num are all set only by setters or a mapper, so nothing
 * here is derived. For example, star_num is not computed from the size of star. All counts and
 * flags are strings, so any arithmetic means parsing them first, and parsing fails on null or
 * non-numeric text.
 */
package com.weltavia.linker.model;

import com.weltavia.linker.imp.InstanceModel;

import java.util.ArrayList;

/**
 * 想去答疑，评论信息实体类
 */

public class IndexInformateCommentListModel {
    /**
     * 评论消息ID
     */
    private String id;
    /**
     * 评论语音地址
     */
    private String audio;
    /**
     * 评论语音时长
     */
    private String audio_time;
    /**
     * 评论文字内容
     */
    private String replay;
    /**
     * Duration of the reply audio, kept apart from audio_time, which belongs to the comment's own
     * audio.
     */
    private String replay_audio_time;
    /**
     * Creation time of the reply, stored as a string with no format enforced here.
     */
    private String replay_create_at;
    /**
     * 是否已点赞 1是 0否
     */
    private String is_star;
    /**
     * 是否已读 1是 0否
     */
    private String is_read;

    /**
     * A second identifier that sits alongside id. Neither field is derived from the other.
     */
    private String comment_id;
    /**
     * The total, teacher and student counts are separate strings. Nothing checks that teacher plus
     * student equals comment_num.
     */
    private String comment_num;
    private String teacher_comment_num;
    private String student_comment_num;
    /**
     * Star list and star_num are independent fields. A list of 3 entries can sit beside a star_num
     * of "5" if that is what was set.
     */
    private ArrayList<WjhAnswerStarModel> star;
    private String star_num;
    /**
     * Marked with the runtime-retained InstanceModel annotation, which reflection-based code can
     * detect on this field. The other fields carry no such mark.
     */
    @InstanceModel
    private WjhAnswerFromModel reply_user_info;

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

    public ArrayList<WjhAnswerStarModel> getStar() {

        return star;
    }

    public void setStar(ArrayList<WjhAnswerStarModel> star) {

        this.star = star;
    }

    public String getStar_num() {

        return star_num;
    }

    public void setStar_num(String star_num) {

        this.star_num = star_num;
    }

    public String getComment_num() {

        return comment_num;
    }

    public void setComment_num(String comment_num) {

        this.comment_num = comment_num;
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

    public String getReplay() {

        return replay;
    }

    public void setReplay(String replay) {

        this.replay = replay;
    }

    public String getReplay_audio_time() {

        return replay_audio_time;
    }

    public void setReplay_audio_time(String replay_audio_time) {

        this.replay_audio_time = replay_audio_time;
    }

    public String getReplay_create_at() {

        return replay_create_at;
    }

    public void setReplay_create_at(String replay_create_at) {

        this.replay_create_at = replay_create_at;
    }

    public WjhAnswerFromModel getReply_user_info() {

        return reply_user_info;
    }

    public void setReply_user_info(WjhAnswerFromModel reply_user_info) {

        this.reply_user_info = reply_user_info;
    }

    public String getIs_star() {

        return is_star;
    }

    public void setIs_star(String is_star) {

        this.is_star = is_star;
    }

    public String getIs_read() {

        return is_read;
    }

    public void setIs_read(String is_read) {

        this.is_read = is_read;
    }

    public String getComment_id() {

        return comment_id;
    }

    public void setComment_id(String comment_id) {

        this.comment_id = comment_id;
    }

}
