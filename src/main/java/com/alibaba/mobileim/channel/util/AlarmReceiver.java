package com.alibaba.mobileim.channel.util;

import android.content.Context;

import com.alibaba.tcms.WakeupAlarmManager;

/**
 * The wake-up alarm that keeps the long connection of a logged-in account beating while the
 * device sleeps: the push channel's wake-up alarm (WakeupAlarmManager) serves it.
 */
public class AlarmReceiver {

    public static void startAwake(Context context) {
        WakeupAlarmManager.getInstance(context).startAwake();
    }
}
