/*
 * A Serializable value object for one friend or group request, written and read by DemoDBManager
 * and built by DemoHelper when an invitation arrives.
 */
package com.weltavia.chat.domain;

import java.io.Serializable;

/**
 * 好友申请或入群申请
 */
public class InviteMessage implements Serializable {
    /**
     * The row id from the database insert, used to address the row in updateMessage.
     */
    private int id;
    private String from;
    private long time;
    private String reason;
    private InviteMesageStatus status;
    private String groupId;
    private String groupName;
    /**
     * groupInviter, nickName and avatar are not among the columns DemoDBManager writes or reads,
     * so they are lost after a save and reload.
     */
    private String groupInviter;
    private String nickName;
    private String avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupInviter() {
        return groupInviter;
    }

    public void setGroupInviter(String groupInviter) {
        this.groupInviter = groupInviter;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * 以序号存入数据库，只可在末尾追加
     */
    public enum InviteMesageStatus {
        BEAPPLYED,
        AGREED
    }
}
