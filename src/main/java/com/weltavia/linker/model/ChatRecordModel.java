/*
 * Plain holder for one chat record: the sender's avatar, nickname and user id, the message text
 * and id, a long time value and an int lastPosition. It has only getters and setters with no
 * checks, so string fields start null and the numbers start at 0 until set.
 */
package com.weltavia.linker.model;

public class ChatRecordModel {
    private String avatar;
    private String nickname;
    private String user_id;
    private String message;
    /**
     * An int position stored with the record; nothing in this class reads or checks it.
     */
    private int lastPosition;
    private String msg_id;
    private long time;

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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
