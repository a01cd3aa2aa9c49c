/*
 * Keeps tribe schedule data in memory and uses it to decide whether a tribe's chat is open, and
 * sets the Android alarm that fires when a tribe opens. Callers register tribes with addTribeInfo,
 * keyed by tribe id. The time queries then look a tribe up in that map and build its daily open
 * window in GMT+8 from the tribe's next-open time and duration, with defaults where the data is
 * missing. starTimer schedules one exact wake-up broadcast and keeps the AlarmManager, so
 * cancelTimer has nothing to cancel until starTimer has run.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeInfoBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class TribeAlarmScheduler {

    private static TribeAlarmScheduler instance;
    private AlarmManager alarmManager;

    // 默认时长
    public static final int DEFAULT_DURATION_MILLIS = 2 * 60 * 60 * 1000;
    // 默认开始时间
    public static final int START_HOUR = 23;

    public final static String ACTION_ALARM_TRIBE = "action_intent_alarm_tribe";

    private static final int REQUEST_CODE = 0;

    /**
     * Keyed by tribe id, so adding a tribe with an id already present replaces the earlier entry.
     */
    HashMap<String, TribeInfoBean> tribeInfoMap = new HashMap<>();

    public synchronized static TribeAlarmScheduler getInstance() {
        if (instance == null) {
            instance = new TribeAlarmScheduler();
        }
        return instance;
    }

    public void addTribeInfo(TribeInfoBean tribeInfoBean) {
        if (tribeInfoBean == null) {
            return;
        }

        tribeInfoMap.put(tribeInfoBean.getTribeId(), tribeInfoBean);
    }

    public void cancelTimer() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null || alarmManager == null) {
            return;
        }
        // Uses the same action and request code as starTimer, so this PendingIntent matches the
        // one that was scheduled and cancel removes that alarm.
        PendingIntent sender = PendingIntent.getBroadcast(activity, REQUEST_CODE, new Intent(TribeAlarmScheduler.ACTION_ALARM_TRIBE), PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(sender);
    }

    /**
     * Stored duration is in minutes; for example 90 becomes 90 * 60 * 1000 = 5,400,000 ms. Returns
     * -1 for an unknown tribe, which getTribeStartEndTime replaces with the two-hour default.
     */
    public long getTribeDurationMillis(String tribeId) {
        TribeInfoBean tribeInfoBean = getTribeInfo(tribeId);

        if (tribeInfoBean == null) {
            return -1;
        }
        return tribeInfoBean.getDuration() * 60 * 1000;
    }

    public TribeInfoBean getTribeInfo(String tribeId) {
        return tribeInfoMap.get(tribeId);
    }

    /**
     * Fills startEndTime[0] with the most recent window start at or before now, and
     * startEndTime[1] with that start plus the duration. The caller must pass an array of at least
     * two elements.
     */
    public void getTribeStartEndTime(long[] startEndTime, String tribeId) {
        Calendar startCalendar = getTribeStartTime(tribeId);
        long duration = getTribeDurationMillis(tribeId);
        if (duration < 0) {
            duration = TribeAlarmScheduler.DEFAULT_DURATION_MILLIS;
        }

        // Only hour, minute and second are overwritten, so the date and the millisecond of "now"
        // carry over into the start.
        Calendar currentUtc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.ENGLISH);
        if (startCalendar != null) {
            currentUtc.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
            currentUtc.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
            currentUtc.set(Calendar.SECOND, startCalendar.get(Calendar.SECOND));
        } else {
            currentUtc.set(Calendar.HOUR_OF_DAY, START_HOUR);
            currentUtc.set(Calendar.MINUTE, 0);
            currentUtc.set(Calendar.SECOND, 0);
        }

        long current = System.currentTimeMillis();
        // If today's start has not come yet, step back a day. For example, at 10:00 with a 23:00
        // start and the default 2 hours, the window is yesterday 23:00 to today 01:00, so 10:00
        // falls outside it.
        if (currentUtc.getTimeInMillis() > current) {
            currentUtc.add(Calendar.DATE, -1);
        }

        startEndTime[0] = currentUtc.getTimeInMillis();
        startEndTime[1] = startEndTime[0] + duration;
    }

    /**
     * Interprets nextOpen as epoch milliseconds in GMT+8; callers only read its hour, minute and
     * second. Returns null for an unknown tribe.
     */
    public Calendar getTribeStartTime(String tribeId) {
        TribeInfoBean tribeInfoBean = getTribeInfo(tribeId);

        if (tribeInfoBean == null) {
            return null;
        }

        long nextOpen = tribeInfoBean.getNextOpen();
        Calendar currentUtc = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.ENGLISH);
        currentUtc.setTimeInMillis(nextOpen);

        return currentUtc;
    }


    /**
     * A tribe with no stored info counts as open. Otherwise both window ends count as inside.
     */
    public boolean inChattingTime(long tribeId) {
        String tribeIdStr = String.valueOf(tribeId);
        TribeInfoBean tribeInfoBean = getTribeInfo(tribeIdStr);

        if (tribeInfoBean == null) {
            return true;
        }

        long[] startEndTime = new long[2];
        getTribeStartEndTime(startEndTime, tribeIdStr);
        long current = System.currentTimeMillis();

        if (current < startEndTime[0] || current > startEndTime[1]) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * startTime is a delay in milliseconds added to elapsedRealtime, not a wall-clock time;
     * runOffTime is only checked for zero and logged.
     */
    public void starTimer(long startTime, long runOffTime) {
        if (startTime == 0 || runOffTime == 0) {
            return;
        }
        LogUtils.i("TribeEntryClockUtil", "startTime = " + startTime + " runOffTime = " + runOffTime);
        Context context = ActivityStack.getInstance().getTopActivity();
        if (context == null) {
            return;
        }
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT with the fixed request code means each call replaces the previously
        // scheduled broadcast instead of adding a second alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
                new Intent(ACTION_ALARM_TRIBE), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //精确唤醒
        long startTimes = SystemClock.elapsedRealtime() + startTime;
        LogUtils.i("TribeEntryClockUtil", " startTime = " + startTimes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //使用这个设置精准闹铃，但是每次的闹铃需要调用一次这个。
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTimes, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTimes, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTimes, pendingIntent);
        }
    }

}
