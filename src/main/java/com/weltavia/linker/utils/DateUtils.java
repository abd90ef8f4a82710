/*
 * Chooses one SimpleDateFormat pattern by comparing the date with today and yesterday by calendar
 * day, then formats with the Chinese or English locale.
 */
package com.weltavia.linker.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天记录时间：今天只显示时间，昨天显示"昨天"，今年显示月日，更早显示年月日
 */
public class DateUtils {

    public static String getTimestampString(Date date, boolean isChinese) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        Calendar yesterday = Calendar.getInstance();
        // Calendar rolls the year, so on 1 January yesterday is 31 December of the previous year
        // and still matches.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (isSameDay(now, time)) {
            pattern = "HH:mm";
        } else if (isSameDay(yesterday, time)) {
            pattern = isChinese ? "昨天 HH:mm" : "'Yesterday' HH:mm";
        } else if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            pattern = isChinese ? "M月d日 HH:mm" : "MMM d HH:mm";
        } else {
            pattern = isChinese ? "yyyy年M月d日 HH:mm" : "MMM d, yyyy HH:mm";
        }
        return new SimpleDateFormat(pattern, isChinese ? Locale.CHINESE : Locale.ENGLISH).format(date);
    }

    /**
     * Compares year and day of year in the default time zone; the time of day is ignored.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
