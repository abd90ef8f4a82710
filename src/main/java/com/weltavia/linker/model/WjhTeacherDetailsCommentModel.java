/*
 * Holds one comment on a teacher: the commenter's user id, nickname and avatar, the comment text,
 * a teacher_score and create_at, all as strings. It is Serializable so a WjhTeacherDetailsModel
 * holding a list of these can be serialized whole.
 */
package com.weltavia.linker.model;

import java.io.Serializable;

public class WjhTeacherDetailsCommentModel implements Serializable {
    private String user_id;
    private String nickname;
    private String avatar;
    private String comment;
    /**
     * teacher_score is text, so averaging scores needs each one parsed first, with null handled by
     * the caller.
     */
    private String teacher_score;
    private String create_at;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTeacher_score() {
        return teacher_score;
    }

    public void setTeacher_score(String teacher_score) {
        this.teacher_score = teacher_score;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }
}
