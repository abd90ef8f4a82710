/*
 * App-wide settings; the main color tints the search top bar's default background.
 */
package com.weltavia.baseui.model;

public interface HHApplicationInfo {
    public int getMainColor();

    public void setAppLoadViewInfo();
}
