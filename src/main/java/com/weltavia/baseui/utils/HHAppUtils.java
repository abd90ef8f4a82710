package com.weltavia.baseui.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class HHAppUtils {
    /**
     * The version code of the installed package (null: this app), 0 if it is not installed.
     */
    public static int getVerCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(
                    packageName == null ? context.getPackageName() : packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
