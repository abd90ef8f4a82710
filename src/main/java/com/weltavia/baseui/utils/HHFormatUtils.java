/*
 * Formats and parses dates with a pattern given on each call, and checks text against a simple
 * email pattern.
 */
package com.weltavia.baseui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class HHFormatUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static String convertToString(Date date, String pattern) {
        // Each call builds its own SimpleDateFormat, so calls on different threads share no
        // formatter state.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * The date the text gives in the pattern, null if it does not match.
     */
    public static Date convertToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
