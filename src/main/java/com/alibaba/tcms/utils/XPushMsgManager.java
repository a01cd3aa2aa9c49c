package com.alibaba.tcms.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.SysUtil;

import org.json.JSONObject;

/**
 * Book-keeping of arrived pushes and their extra data.
 */
public class XPushMsgManager {

    private static final String TAG = "XPushMsgManager";

    /** Counts one more arrived push for the app {@code appKey}. */
    public static void statisticXPushArrival(String data, String appKey, long msgId) {
        SharedPreferences sp = SysUtil.sApp.getSharedPreferences("XPushStatistics", Context.MODE_PRIVATE);
        String key = "arrival_count_" + appKey;
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).putLong("last_arrival_msg_id_" + appKey, msgId).apply();
    }

    /**
     * Looks at a push's "extradata"; answers true when the push is used up by it. The push
     * service knows no extra data commands of its own, so the push goes on to its app.
     */
    public static boolean processPushExtraData(Context context, JSONObject push) {
        WxLog.d(TAG, "extradata: " + push.opt("extradata"));
        return false;
    }
}
