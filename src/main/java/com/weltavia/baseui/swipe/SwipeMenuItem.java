/*
 * Holds the look of one swipe-menu button, read by SwipeRefreshListView when it builds a row's
 * buttons.
 */
package com.weltavia.baseui.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu.
 */
public class SwipeMenuItem {
    private Context mContext;
    private Drawable background;
    /**
     * Button width in pixels, used directly as the button's layout width.
     */
    private int width;
    /**
     * A string resource id; 0 leaves the button without text.
     */
    private int title;
    /**
     * Passed to TextView.setTextSize(float), so it is read in sp.
     */
    private int titleSize;
    /**
     * A colour value passed to setTextColor(int), not a resource id.
     */
    private int titleColor;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Loads the drawable from the context's resources, so colorRes must name a drawable or colour
     * resource.
     */
    public void setBackground(int colorRes) {
        this.background = mContext.getResources().getDrawable(colorRes);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getTitle() {
        return title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
