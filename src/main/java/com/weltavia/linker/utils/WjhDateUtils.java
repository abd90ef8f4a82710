/*
 * Formats epoch-millisecond values as date strings, turns a millisecond duration into clock-style
 * text, renders how long ago a seconds-based timestamp was as relative text, and computes an age
 * in whole years from a birthday. The relative-time methods read the current clock on each call,
 * so their results change over time. The TextView variant writes its text straight into the view.
 * The String variant also reads stored user info to choose date order and the wording used for a
 * count of one. All methods are static and keep no state between calls.
 */
package com.weltavia.linker.utils;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.weltavia.linker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WjhDateUtils {

    /**
     * @param formate = "yyyy/MM/dd HH:mm:ss"
     */
    public static String formateDate(Context context,String formate, long time) {
        // Uses the device's default locale, while formateDate12 picks the locale explicitly.
        SimpleDateFormat sdf = new SimpleDateFormat(formate);
        Date d = new Date(time);
        String date = sdf.format(d);
        return date;
    }

    public static String formateDate12(Context context, String formate, long time, boolean isChanese) {
        Date d = new Date(time);
        SimpleDateFormat sdf;
        // isChanese selects only the locale, not the pattern, so localized parts such as month
        // names change but the field order stays as given.
        if (isChanese){
            sdf = new SimpleDateFormat(formate, Locale.CHINESE);
        }else {
            sdf = new SimpleDateFormat(formate, Locale.ENGLISH);
        }

        String date = sdf.format(d);
        return date;
    }

    // 时间转换成指定格式
    public static String formateTime(long ms) {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;

        // Each unit is taken from what remains after the larger units are removed. For example,
        // 3,725,000 ms gives day 0, hour 1, minute 2, second 5 and milliSecond 0. Because whole
        // days are split off first, hour is always below 24.
        long day = ms / dd;
        long hour = (ms - day * dd) / hh;
        long minute = (ms - day * dd - hour * hh) / mi;
        long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

        String strDay = day < 10 ? "0" + day : "" + day; // 天
        String strHour = hour < 10 ? "0" + hour : "" + hour;// 小时
        String strMinute = minute < 10 ? "0" + minute : "" + minute;// 分钟
        String strSecond = second < 10 ? "0" + second : "" + second;// 秒
        String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : ""
                + milliSecond;// 毫秒

        strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : ""
                + strMilliSecond;
        String msg;

        // Below one hour the hour field is dropped, so 65,000 ms yields "01:05" and 3,725,000 ms
        // yields "01:02:05". The day count appears in neither form.
        if (hour == 0){
            msg = strMinute + ":" + strSecond;
        }else {
            String message = strHour + ":" + strMinute + ":" + strSecond;
            msg = strHour + ":" + strMinute + ":" + strSecond;
        }

        Log.i("cyb", "formateTime: hour== " + hour+ "minute==" +
                minute + "strSecond==" + strSecond + "msg==" + msg);

        return msg;
    }

    public static void formateTime(Context context, TextView textView, String dateTime) {
        // dateTime holds seconds, so it is multiplied by 1000 to compare with
        // System.currentTimeMillis().
        long time = WjhTypeChangeUtils.getLong(dateTime, 0) * 1000;
        long allTime = System.currentTimeMillis() - time;
        // Despite its name, second counts whole minutes elapsed. For example, 5,400,000 ms ago
        // gives second 90, hours 1 and day 0, which selects comm_time_h filled with "1".
        long second = allTime / (1000 * 60);
        long hours = allTime / (3600 * 1000);
        long day = allTime / (86400 * 1000);
        // More than seven whole days shows month/day. One to seven days shows a day count. Under a
        // day, the hours text is used if at least one hour has passed, then the minutes text, and
        // comm_time when less than a minute has passed.
        if (day > 7) {
            Date d = new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
            String date = sdf.format(d);
            textView.setText(date);
        } else if (day < 1) {
            if (hours > 0) {
                textView.setText(String.format(context.getString(R.string.comm_time_h), hours + ""));
            } else if (second > 0) {
                textView.setText(String.format(context.getString(R.string.comm_time_m), second + ""));
            } else {
                textView.setText(R.string.comm_time);
            }
        } else {
            textView.setText(String.format(context.getString(R.string.comm_time_d), day + ""));
        }
    }

    /**
     * 计算与当前时间的时间差并格式化显示
     */
    public static String formateTime(Context context, String dateTime) {
        long time = WjhTypeChangeUtils.getLong(dateTime, 0) * 1000;
        long allTime = System.currentTimeMillis() - time;
        long second = allTime / (1000 * 60);
        long hours = second / 60;
        long day = hours / 24;

        String showSecond = "";
        // The user counts as Chinese unless the stored is_chinese value is exactly "0", so a
        // missing value also counts as Chinese.
        boolean isChanese = !"0".equals(UserInfoUtils.getUserInfo(context, "is_chinese"));

        Log.i("chh", "formateTime: day==" + day +
                "hours==" + hours + "second==" + second);

        if (day > 7) {
            Date d = new Date(time);
            if (isChanese) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                 showSecond = sdf.format(d);
            }else{
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                showSecond = sdf.format(d);
            }
        } else if (day < 1) {
            if (hours > 0) {
                showSecond = String.format(context.getString(R.string.comm_time_h), hours + "");
                // For non-Chinese display with a count of exactly 1, the comm_time_hours text
                // inside the result is replaced with comm_time_hour. The minute and day branches
                // below do the same with their own resource pairs.
                if (!isChanese && hours == 1) {
                    String onlyHour = context.getString(R.string.comm_time_hour);
                    String hours1 = context.getString(R.string.comm_time_hours);
                    showSecond = showSecond.replace(hours1, onlyHour);
                }
            } else if (second > 0) {
                showSecond = String.format(context.getString(R.string.comm_time_m), second + "");
                if (!isChanese && second == 1) {
                    String onlyhours = context.getString(R.string.comm_time_min);
                    String hours1 = context.getString(R.string.comm_time_mins);
                    showSecond = showSecond.replace(hours1, onlyhours);
                }
            } else {
                showSecond = context.getString(R.string.comm_time);
            }
        } else {
            String showsDay = String.format(context.getString(R.string.comm_time_d), day + "");
            if (!isChanese && day == 1) {
                String onlyday = context.getString(R.string.comm_time_day);
                String days = context.getString(R.string.comm_time_days);
                showsDay = showsDay.replace(days, onlyday);
            }

            showSecond = showsDay;
        }

        return showSecond;
    }

    public static String voiceTime(Context context, String voiceTime) {
        // Splits whole seconds into minutes and a remainder. For example, 75 fills comm_mm_ss with
        // "1" and "15", while 45 fills comm_ss with "45".
        int time = WjhTypeChangeUtils.getInt(voiceTime, 0);
        int mm = time / 60;
        int ss = time % 60;
        if (time / 60 >= 1) {
            return String.format(context.getString(R.string.comm_mm_ss), mm + "", ss + "");
        } else {
            return String.format(context.getString(R.string.comm_ss), ss + "");
        }
    }

    /**
     * 根据生日计算年龄
     */
    public static String getAgeByBirthday(Date birthday) throws Exception {

        Calendar cal = Calendar.getInstance();

        if (cal.before(birthday)) { // 如果出生日期大于当前时间，则抛出异常
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }

        // Calendar.MONTH is zero-based, hence the +1. The current date must be read before setTime
        // overwrites the calendar with the birthday.
        int yearNow = cal.get(Calendar.YEAR);// 当前年份

        int monthNow = cal.get(Calendar.MONTH) + 1;// 当前月份

        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);// 当前日期

        cal.setTime(birthday);

        int yearBirth = cal.get(Calendar.YEAR);

        int monthBirth = cal.get(Calendar.MONTH) + 1;

        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        // Starts from the year difference and subtracts one if this year's birthday has not yet
        // come. A 30-year gap with birth month 8 and current month 3 gives 29. In the birth month
        // itself, one is subtracted only when today's day-of-month is smaller than the birth day.
        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {

            if (monthNow == monthBirth) {
                // monthNow==monthBirth
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                // monthNow<monthBirth
                age--;
            }
        }

        return "" + age;
    }
}
