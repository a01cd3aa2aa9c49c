package com.alibaba.tcms.xpushmodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wxlib.util.SysUtil;

/**
 * Keeps the times (server seconds) when the network and the push channel last went on and off,
 * for the statistics of push arrival.
 */
public class XPushMsgStatisticDataManager {

    /** The notification icon the notice config named. */
    public static int iconResId;

    private static final XPushMsgStatisticDataManager instance = new XPushMsgStatisticDataManager();

    private SharedPreferences prefs;

    public static XPushMsgStatisticDataManager getInstance() {
        return instance;
    }

    public synchronized void init() {
        if (prefs == null) {
            prefs = SysUtil.sApp.getSharedPreferences("XPushStatistics", Context.MODE_PRIVATE);
        }
    }

    public void updateNetworkOnOffTime(long timeInSec, boolean on) {
        init();
        prefs.edit().putLong(on ? "network_on_time" : "network_off_time", timeInSec).apply();
    }

    public void updateTcmsStatusChanged(long timeInSec, boolean connected) {
        init();
        prefs.edit().putLong(connected ? "tcms_connected_time" : "tcms_disconnected_time", timeInSec).apply();
    }
}
