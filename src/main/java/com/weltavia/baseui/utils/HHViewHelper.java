/*
 * View lookup helpers that cast findViewById results to the caller's expected type.
 */
package com.weltavia.baseui.utils;

import android.app.Activity;
import android.view.View;

/**
 * 集合所有对view的操作
 */
public class HHViewHelper {
    /**
     * T is taken from the assignment target, so a wrong type throws ClassCastException there.
     */
    public static <T> T getViewByID(View v, int id) {
        return (T) v.findViewById(id);
    }

    public static <T> T getViewByID(Activity a, int id) {
        return (T) a.findViewById(id);
    }

}
