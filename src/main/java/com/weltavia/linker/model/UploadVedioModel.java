/*
 * Wraps a single video introduction string, which is null until set.
 */
package com.weltavia.linker.model;

public class UploadVedioModel {
    private String video_introduce;

    public String getVideo_introduce() {
        return video_introduce;
    }

    public void setVideo_introduce(String video_introduce) {
        this.video_introduce = video_introduce;
    }

}
