/*
 * Builds an uppercase initials string with pinyin4j, one output character per input character.
 */
package com.weltavia.linker.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Locale;

/**
 * 汉字转拼音首字母（用于联系人、成员的索引字母）
 */
public class PinYinUtils {

    /**
     * 每个汉字取拼音首字母，其他字符原样保留，结果转为大写，如 "张san" 为 "ZSAN"
     */
    public String getPinYinHeadChar(String str) {
        StringBuilder sb = new StringBuilder();
        if (str == null) {
            return "";
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            // pinyin4j returns null for characters that are not Chinese, so those are kept as they
            // are. For characters with several readings, only the first reading is used.
            if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
                sb.append(pinyin[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        // Uppercasing with a fixed English locale avoids locale rules such as the Turkish dotted
        // i.
        return sb.toString().toUpperCase(Locale.ENGLISH);
    }
}
