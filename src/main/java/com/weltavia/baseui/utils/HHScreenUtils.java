/*
 * Reads the screen size in pixels from the display metrics, and dims an activity's window through
 * its alpha.
 */
package com.weltavia.baseui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class HHScreenUtils {
    public static int getScreenWidth(Context context) {
        // Taken from the current metrics, so width and height swap when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Sets the alpha of the activity's window: below 1 dims it, 1 restores it.
     */
    public static void setWindowDim(Activity activity, float alpha) {
        // The edited params are passed back through setAttributes, which is what applies them to
        // the window.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
