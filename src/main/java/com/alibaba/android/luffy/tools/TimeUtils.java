/*
 * Static helpers that format timestamps and second counts into display strings, compare calendar
 * days, and map a date to an index into the constellation resource arrays. They also keep two
 * once-per-period flags in preferences. Every formatter builds a new SimpleDateFormat or Calendar
 * in the default time zone and locale on each call. checkPushGuideShow and checkTimeIsToday both
 * read a stored time and may write a new one, so calling them changes what the next call returns.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;
    private static final int SECONDS_PER_HOUR = 60 * 60;
    private static final int SECONDS_PER_MINUTE = 60;

    private static String formatHourMinute(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * Returns month+1, or month when the day falls before that month's cutoff day. Example: March
     * 15 has month 2 and cutoff 21, so 15 < 21 gives 2, while March 25 gives 3. The result indexes
     * R.array.constellation and R.array.constellation_icon.
     */
    private static int getConstellationIndex(long time) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        int days[] = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        int index = month + 1;
        if (day < days[month]) {
            index = index - 1;
        }
        return index;
    }

    /**
     * The day is compared only after year and month match, since the same day of month in
     * different months is not the same date.
     */
    private static boolean isSameDate(Calendar cal1, Calendar cal2) {
        return (isSameMonth(cal1, cal2)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH));
    }

    private static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        return (isSameYear(cal1, cal2)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
    }

    private static boolean isSameYear(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Pads single digits only: 5 gives "05", 12 stays "12" and 100 stays "100".
     */
    private static String padTwoDigits(long i) {
        return String.valueOf(i < 10 ? "0" + i : i);
    }

    public static String getConstellationByTime(long time) {
        String[] constellations = RBApplication.getInstance().getResources().getStringArray(R.array.constellation);
        return constellations[getConstellationIndex(time)];
    }

    public static Drawable getConstellationIconByTime(long time) {
        TypedArray ta = RBApplication.getInstance().getResources().obtainTypedArray(R.array.constellation_icon);
        Drawable drawable = ta.getDrawable(getConstellationIndex(time));
        // The TypedArray is recycled once the drawable has been taken, because obtained
        // TypedArrays are pooled.
        ta.recycle();
        return drawable;
    }

    public static String getDateFormatTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(time));
    }

    public static String getDayFormatTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
        return simpleDateFormat.format(new Date(time));
    }

    /**
     * Picks a label by comparing the calendar fields of last and now, and every date label is
     * formatted from now. The same day gives "HH:mm" and a different year gives "yyyy-MM-dd".
     * Otherwise, the yesterday string is used when last - now is at most two days and is either at
     * most one day or last's hour is not before now's hour. Anything else gives "MM-dd".
     */
    public static String getFormatTime(Context context, long last, long now) {
        if (context == null) {
            context = RBApplication.getInstance();
        }
        long deltaTime = last - now;
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(last);
        int lastYear = date.get(Calendar.YEAR);
        int lastMonth = date.get(Calendar.MONTH) + 1;
        int lastDay = date.get(Calendar.DAY_OF_MONTH);
        int lastHour = date.get(Calendar.HOUR_OF_DAY);
        date.setTimeInMillis(now);
        int nowYear = date.get(Calendar.YEAR);
        int nowMonth = date.get(Calendar.MONTH) + 1;
        int nowDay = date.get(Calendar.DAY_OF_MONTH);
        int nowHour = date.get(Calendar.HOUR_OF_DAY);
        if (lastYear == nowYear && lastMonth == nowMonth && lastDay == nowDay) {
            return formatHourMinute(now);
        } else if (lastYear != nowYear) {
            return getDateFormatTime(now);
        } else if (deltaTime <= MILLIS_PER_DAY * 2 && (deltaTime <= MILLIS_PER_DAY || lastHour >= Integer.valueOf(nowHour))) {
            if (deltaTime < MILLIS_PER_DAY && lastDay == nowDay) {
                return null;
            }
            return context.getString(R.string.message_timestamp_yesterday);
        } else {
            return getDayFormatTime(now);
        }
    }

    /**
     * Uses a double quote for seconds and a single quote for minutes, so 45 gives 45" and 125
     * gives 02'05".
     */
    public static String getFormattedDurationTime(long duration) {
        return getFormattedDurationTime(duration, "\"", "'");
    }

    /**
     * Formats like: 00:00 (mm:ss)
     * @param duration long type second.
     * @return formatted duration time string.
     */
    public static String getFormattedDurationTimeInClockFormat(long duration) {
        // Negative durations are shown as their magnitude, and minutes are not capped at 59: 3725
        // seconds gives "62:05".
        duration = Math.abs(duration);
        long minute = duration / SECONDS_PER_MINUTE;
        long second = duration - minute * SECONDS_PER_MINUTE;
        return padTwoDigits(minute) + ":" + padTwoDigits(second);
    }

    public static String getFullFormatTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return simpleDateFormat.format(new Date(time));
    }

    public static String getLightDateText(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
        return simpleDateFormat.format(new Date(time));
    }

    public static boolean isSameDay(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2);
        return isSameDate(c1, c2);
    }

    /**
     * Short forms apply only when both suffixes are non-empty. Under a minute, the raw count is
     * printed with sExt; under an hour, padded minutes and seconds are printed with both suffixes.
     * Longer durations, or any duration with an empty suffix, fall through to hh:mm:ss, e.g. 3725
     * gives "01:02:05".
     */
    public static String getFormattedDurationTime(long duration, String sExt, String mExt) {
        duration = Math.abs(duration);
        if (!TextUtils.isEmpty(sExt) && !TextUtils.isEmpty(mExt)) {
            if (duration < SECONDS_PER_MINUTE) {
                return duration + sExt;
            } else if (duration < SECONDS_PER_HOUR) {
                long minute = duration / SECONDS_PER_MINUTE;
                long second = duration - minute * SECONDS_PER_MINUTE;
                return padTwoDigits(minute) + mExt + padTwoDigits(second) + sExt;
            }
        }
        long hour = duration / SECONDS_PER_HOUR;
        long minute = (duration - (hour * SECONDS_PER_HOUR)) / SECONDS_PER_MINUTE;
        long second = duration - (hour * SECONDS_PER_HOUR) - (minute * SECONDS_PER_MINUTE);
        return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
    }

    /**
     * Returns true while less than 24 hours have passed since the stored time. Once that window
     * has elapsed, it stores now and returns false, which starts a new window. With nothing
     * stored, the default 0 makes the first call return false and record the time.
     */
    public static boolean checkPushGuideShow() {
        long lastTime = PreferenceUtils.getInstance().getLong("key_push_guide_dialog_show_time", 0);
        long now = System.currentTimeMillis();
        long delta = now - lastTime;
        if (delta < 24 * 60 * 60 * 1000) {
            return true;
        } else {
            PreferenceUtils.getInstance().putLong("key_push_guide_dialog_show_time", now);
            return false;
        }
    }

    /**
     * check whether the stored date is today, otherwise store today's date
     *
     * @return boolean
     */
    public static boolean checkTimeIsToday() {
        // The first call on each calendar day returns false and records the date; later calls on
        // that day return true. The stored fields default to 0, so the very first check returns
        // false.
        boolean b = true;
        int nowYear, nowMonth, nowDay, year, month, day;
        Calendar c = Calendar.getInstance();
        nowYear = c.get(Calendar.YEAR);  //获取年
        nowMonth = c.get(Calendar.MONTH) + 1;   //获取月份，0表示1月份
        nowDay = c.get(Calendar.DAY_OF_MONTH);  //获取当前天数
        year = PreferenceUtils.getInstance().getInt("face_link_last_score_year", 0);
        month = PreferenceUtils.getInstance().getInt("face_link_last_score_month", 0);
        day = PreferenceUtils.getInstance().getInt("face_link_last_score_day", 0);
        if (nowYear != year || nowMonth != month || nowDay != day) {
            b = false;
            PreferenceUtils.getInstance().savePreferences("face_link_last_score_year", nowYear);
            PreferenceUtils.getInstance().savePreferences("face_link_last_score_month", nowMonth);
            PreferenceUtils.getInstance().savePreferences("face_link_last_score_day", nowDay);
        }
        return b;
    }

    /**
     * Writes zeros, which no current date matches, so the next checkTimeIsToday call returns
     * false.
     */
    public static void clearTimeIsToday() {
        PreferenceUtils.getInstance().savePreferences("face_link_last_score_year", 0);
        PreferenceUtils.getInstance().savePreferences("face_link_last_score_month", 0);
        PreferenceUtils.getInstance().savePreferences("face_link_last_score_day", 0);
    }
}
