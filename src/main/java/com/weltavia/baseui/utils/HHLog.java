/*
 * Writes info-level log lines; a null message is logged as the text null.
 */
package com.weltavia.baseui.utils;

import android.util.Log;

public class HHLog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
