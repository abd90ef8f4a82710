package com.weltavia.baseui.model;

/**
 * What a load-state view shows: an image (0 for none) and a text.
 */
public class HHLoadViewInfo {
    private int imageRes;
    private String text;

    public HHLoadViewInfo(int imageRes, String text) {
        this.imageRes = imageRes;
        this.text = text;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getText() {
        return text;
    }
}
