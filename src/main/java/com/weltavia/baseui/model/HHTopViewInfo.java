/*
 * Top-bar display settings with defaults: centered title, size 18, black text, zero back icon ids,
 * no toolbar.
 */
package com.weltavia.baseui.model;

import android.graphics.Color;

import com.weltavia.baseui.manger.HHUiTopManager;

public class HHTopViewInfo {
    public HHUiTopManager.TitleMode titleMode = HHUiTopManager.TitleMode.CENTER;
    public int titleSize = 18;// 字体大小
    public int titleTextColor = Color.BLACK;// 字体颜色
    public int backDrawable = 0;// 返回图标
    public int backLeftDrawable = 0;// 返回图标
    public int bPad = 0;
    public boolean useToolbar = false;
}
