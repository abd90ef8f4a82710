/*
 * Returns true when a numeric code string is 400 or more. A null or empty string counts as 0.
 */
package com.weltavia.linker.utils;

import android.text.TextUtils;

/**
 * 类描述： 判断code是否大于等于400；
 */
public class CodeCompareUtils {

    public static boolean isMoreThanZero(String str) {
        int reuslt = 0;
        if(!TextUtils.isEmpty(str)){
            reuslt = Integer.valueOf(str);
        }
        return reuslt >= 400;
    }

}
