/*
 * Describes one selectable notification sound: a title, an Android Uri for the sound and a
 * selection flag kept as a string. The flag starts at "0" unless the three-argument constructor or
 * the setter replaces it.
 */
package com.weltavia.linker.model;

import android.net.Uri;

/**
 * 新消息提示音
 */
public class WjhNewMsgNotifyVoiceModel {
    /**
     * 声音名称
     */
    private String title;
    /**
     * 声音资源
     */
    private Uri soundsUri;
    /**
     * 是否处于选中状态
     * 0未选中 1选中
     */
    private String isChoose = "0";

    /**
     * Leaves title and soundsUri null and keeps isChoose at its "0" default.
     */
    public WjhNewMsgNotifyVoiceModel() {
        super();
    }

    /**
     * Stores the given flag unchecked, so passing null or any other text replaces the "0" default
     * as is.
     */
    public WjhNewMsgNotifyVoiceModel(String title, Uri soundsUri, String isChoose) {
        super();
        this.title = title;
        this.soundsUri = soundsUri;
        this.isChoose = isChoose;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Uri getSoundsUri() {
        return soundsUri;
    }

    public void setSoundsUri(Uri soundsUri) {
        this.soundsUri = soundsUri;
    }

    public String getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(String isChoose) {
        this.isChoose = isChoose;
    }

}
