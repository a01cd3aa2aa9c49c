/*
 * Converts between date-time strings and Date objects or epoch milliseconds, using a pattern
 * chosen by the caller. Each call builds a new SimpleDateFormat in the default locale and time
 * zone, so the methods share no formatter state.
 */
package com.alibaba.android.rainbow_infrastructure.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

    /**
     * 将String类型转换为long类型
     * @param time
     * @param format
     * @return
     */
    public static long stringToLong(String time, String format){
        SimpleDateFormat sdf=new SimpleDateFormat(format);
        Date date=null;
        long l=0;
        try {
            // DateFormat.parse reads from the start and may ignore trailing text, so a string that
            // merely begins with a match still parses.
            date = sdf.parse(time);

            l=date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * 将String类型转换为Date类型
     * @param time
     * @param format
     * @return
     */
    public static Date stringToDate(String time, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将时间戳转化为字符串
     *
     * @param times
     * @param format
     * @return
     */
    public static String timeLongToString(long times, String format) {
        String time = null;
        Date date = new Date(times);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        time = sdf.format(date);
        return time;
    }
}
