/*
 * Turns a post's Date into a short label relative to now. Under a minute, or a future time, shows
 * "just now"; within the hour it shows minutes ago. Otherwise it shows a clock time, "yesterday"
 * or a date, chosen by comparing year, month and day-of-month strings formatted from both
 * timestamps.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.content.res.Resources;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtil;

import java.util.Date;

/**
 * 根据时间返回帖子的时间字符串
 */
public class PostDateHelper {

    /**
     * 根据时间返回帖子的时间字符串
     */
    public static String getTimeText(Date date) {
        // A null date yields an empty label rather than an exception.
        if (date == null) {
            return "";
        }
        String timeText;
        // The gap is reduced to whole minutes by integer division. So 59 seconds gives 0 and shows
        // "just now", 45 minutes shows the minutes-ago string with 45, and 60 minutes or more
        // falls through to the calendar comparison.
        long timeMillis = date.getTime();
        //得到当前时间
        long currentTimeMillis = System.currentTimeMillis();
        //消息离当前时间的差值
        long diffTime = currentTimeMillis - timeMillis;

        Resources resources = RBApplication.getInstance().getResources();
        //不小于0说明是过去的消息，否则是未来消息，显示刚刚
        if (diffTime >= 0) {
            //当前消息的时间差值，以分钟为单位
            long cutDiffTime = diffTime / 1000 / 60;
            //差值大于0则进一步判断
            if (cutDiffTime > 0) {
                //差值不足60分钟显示几分钟前，否则按日期判断
                if (cutDiffTime / 60 == 0) {
                    //说明在一个小时之内
                    timeText = String.format(resources.getString(R.string.some_minute_ago), cutDiffTime);
                } else {
                    //获得消息的年，月，日和当前的年，月，日作为对比
                    String msgYear = StringUtil.timeLongToString(timeMillis, "yyyy");
                    String msgMonth = StringUtil.timeLongToString(timeMillis, "MM");
                    String msgDay = StringUtil.timeLongToString(timeMillis, "dd");

                    String currentYear = StringUtil.timeLongToString(currentTimeMillis, "yyyy");
                    String currentMonth = StringUtil.timeLongToString(currentTimeMillis, "MM");
                    String currentDay = StringUtil.timeLongToString(currentTimeMillis, "dd");

                    // diffDay compares only day-of-month, which is meaningful because the year and
                    // month checks below run first. For example, a post on the 14th at 23:00 seen
                    // on the 15th at 01:00 gives diffDay 1 and shows "yesterday".
                    int diffDay = Integer.parseInt(currentDay) - Integer.parseInt(msgDay);

                    if (!msgYear.equals(currentYear)) {
                        //不是今年
                        timeText = StringUtil.timeLongToString(timeMillis, "yyyy-MM-dd");
                    } else if (!msgMonth.equals(currentMonth)) {
                        //不是当月
                        timeText = StringUtil.timeLongToString(timeMillis, "MM-dd");
                    } else if (Math.abs(diffDay) <= 1) {
                        //天数差异不超过1天
                        if (diffDay == 0) {
                            //今天中
                            timeText = StringUtil.timeLongToString(timeMillis, "HH:mm");
                        } else {
                            timeText = resources.getString(R.string.yesterday);
                        }
                    } else {
                        //同月但差值大于一天
                        timeText = StringUtil.timeLongToString(timeMillis, "MM-dd");
                    }
                }
            } else {
                //差值不够
                timeText = resources.getString(R.string.just_now);
            }
        } else {
            // A timestamp ahead of the current clock also shows "just now".
            timeText = resources.getString(R.string.just_now);
        }
        return timeText;
    }

}
