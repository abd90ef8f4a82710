/*
 * The three parsers share one pattern: trim, parse, and return the given default on any exception.
 * Null, blank, malformed or out-of-range input never throws.
 */
package com.weltavia.linker.utils;

/**
 * 字符串转数字（失败时返回默认值）及字符长度计算
 */
public class WjhTypeChangeUtils {

    /**
     * Example: " 42 " gives 42, while "4.2" and "3000000000" (beyond int range) give defaultValue.
     */
    public static int getInt(String str, int defaultValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * "NaN" and "Infinity" parse successfully and are returned, not the default.
     */
    public static float getFloat(String str, float defaultValue) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(String str, long defaultValue) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 字符长度：中文（及其他非 ASCII 字符）算 2 个，其余算 1 个
     */
    public static int getChineseLength(String str) {
        int length = 0;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                // Counts UTF-16 units, so an emoji stored as a surrogate pair counts 4. Example:
                // "ab中" gives 4.
                length += str.charAt(i) > 0x7f ? 2 : 1;
            }
        }
        return length;
    }

    /**
     * 是否只含字母和数字
     */
    public static boolean isEnglishRegEX(String str) {
        // An empty string gives false, because + needs at least one character.
        return str != null && str.matches("[A-Za-z0-9]+");
    }
}
