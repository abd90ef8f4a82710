/*
 * Serializable entry of the unread message list. It pairs a FromModel sender with string fields
 * for the message, its stars and counts, and an attached reply. Serializing an instance works only
 * if FromModel is Serializable as well, because from is a non-transient field. No field is
 * computed. Counts such as star_num are kept as text, so comparing them as strings orders "10"
 * before "9".
 */
package com.weltavia.linker.model;

import com.weltavia.linker.imp.InstanceModel;

import java.io.Serializable;

/**
 * 消息未读列表对应实体类
 */

public class TeacherStuNoCommListModel implements Serializable {

    /**
     * Carries the runtime-retained InstanceModel mark, so reflection can tell this nested object
     * apart from the plain string fields.
     */
    @InstanceModel
    private FromModel from;
    /**
     * 消息ID
     */
    private String id;
    /**
     * 消息问题语音
     */
    private String audio;
    /**
     * 消息问题类型
     */
    private String type;
    /**
     * 是否已赞 是 这状态为"1" 否 这状态为"0"
     */
    private String is_star;
    /**
     * 消息问题创建时间
     */
    private String create_at;
    /**
     * 星说数量
     */
    private String star_num;
    /**
     * 答疑数量
     */
    private String comment_num;
    /**
     * 老师答疑数量
     */
    private String teacher_comment_num;
    /**
     * 学生答疑数量
     */
    private String student_comment_num;

    /**
     * 答疑内容
     * */
    private String replay;

    /**
     * 答疑ID（用于点击跳转回复回答）
     * */

    private String replay_id;

    /**
     * 消息发布时, 录制语音的时长
     * */

    private String audio_time;

    /**
     * 代表答疑回复的语音时间
     * */
    private String replay_audio_time;


    /**
     * The reply's audio duration, separate from audio_time, which holds the duration of the
     * original message audio.
     */
    public String getReplay_audio_time() {
        return replay_audio_time;
    }

    public void setReplay_audio_time(String replay_audio_time) {
        this.replay_audio_time = replay_audio_time;
    }

    public String getAudio_time() {

        return audio_time;
    }

    public void setAudio_time(String audio_time) {

        this.audio_time = audio_time;
    }

    public FromModel getFrom() {

        return from;
    }

    public void setFrom(FromModel from) {

        this.from = from;
    }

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

    public String getType() {

        return type;
    }

    public void setType(String type) {

        this.type = type;
    }

    /**
     * The stored string is returned unchanged. Values other than "1" or "0" are not rejected
     * anywhere in this class.
     */
    public String getIs_star() {

        return is_star;
    }

    public void setIs_star(String is_star) {

        this.is_star = is_star;
    }

    public String getStar_num() {

        return star_num;
    }

    public void setStar_num(String star_num) {

        this.star_num = star_num;
    }

    /**
     * The comment counts come back as raw strings. Parsing them with Integer.parseInt throws on
     * null or non-numeric text.
     */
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

    /**
     * Identifier of the attached reply, independent of id, which identifies the message itself.
     */
    public String getReplay_id() {

        return replay_id;
    }

    public void setReplay_id(String replay_id) {

        this.replay_id = replay_id;
    }

    public String getCreate_at() {

        return create_at;
    }

    public void setCreate_at(String create_at) {

        this.create_at = create_at;
    }

}
