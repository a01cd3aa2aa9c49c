/*
 * Turns a post timestamp in epoch milliseconds into a label: just now for future times or under a
 * minute, a minutes-ago text under an hour, and otherwise a time, month-day or full date depending
 * on how much of the calendar date matches now.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;

import java.util.Calendar;

public class TimeFormatUtils {

    private static final String FULL_DATE_TIME_FORMAT = "yyyy年MM月dd日 HH:mm";
    private static final String DATE_TIME_FORMAT = "MM月dd日 HH:mm";
    private static final String TIME_FORMAT = "HH:mm";

    /**
     * Read once from application resources at class load, so RBApplication must already have an
     * instance when this class is first used.
     */
    private static final String JUST_NOW_TEXT, MINUTES_AGO_TEXT;

    static {
        Resources resources = RBApplication.getInstance().getResources();
        JUST_NOW_TEXT = resources.getString(R.string.just_now);
        MINUTES_AGO_TEXT = resources.getString(R.string.some_minute_ago);
    }

    @SuppressLint("DefaultLocale")
    public static String getTimeText(long timeL) {
        if (timeL == 0) {
            return "";
        }
        long now = System.currentTimeMillis();
        long dis = now - timeL;
        if (dis < 0) {
            return JUST_NOW_TEXT;
        } else {
            // Milliseconds to whole minutes, truncating: 59,999 ms gives 0 and so just now, while
            // 60,000 ms gives 1.
            dis = dis / 1000 / 60;
            if (dis > 0) {
                long hour = dis / 60;
                // Only 1 to 59 minutes are formatted here; for example, 125 minutes gives hour 2
                // and falls through to the calendar checks.
                if (hour == 0) {
                    return String.format(MINUTES_AGO_TEXT, dis);
                }
            } else {
                return JUST_NOW_TEXT;
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeL);
        int postYear = calendar.get(Calendar.YEAR);
        int postMonth = calendar.get(Calendar.MONTH);
        int postDay = calendar.get(Calendar.DATE);
        calendar.setTimeInMillis(now);
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DATE);
        int dayDis = Math.abs(currentDay - postDay);
        // Every same-year result except the same calendar day uses DATE_TIME_FORMAT; for example,
        // a post at 23:30 read at 00:45 the next day gets the month-day form.
        if (postYear == currentYear) {
            if (postMonth == currentMonth) {
                if (dayDis <= 1) {
                    if (currentDay == postDay) {
                        return StringUtils.timeLongToString(timeL, TIME_FORMAT);
                    } else {
                        return StringUtils.timeLongToString(timeL, DATE_TIME_FORMAT);
                    }
                } else {
                    return StringUtils.timeLongToString(timeL, DATE_TIME_FORMAT);
                }
            } else {
                return StringUtils.timeLongToString(timeL, DATE_TIME_FORMAT);
            }
        } else {
            return StringUtils.timeLongToString(timeL, FULL_DATE_TIME_FORMAT);
        }
    }


}
