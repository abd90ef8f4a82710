/*
 * Stores one string under a key in a private SharedPreferences file named by configName.
 */
package com.weltavia.baseui.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HHConfigUtils {
    public static void setConfigInfo(Context context, String configName, String key, String value) {
        SharedPreferences prefInfo = context.getSharedPreferences(configName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefInfo.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the caller until the value is stored; its boolean
        // result is ignored.
        editor.commit();
    }

}
