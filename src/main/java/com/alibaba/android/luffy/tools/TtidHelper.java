/*
 * Supplies the app's TTID, read once from channel config with a built-in fallback, and checks
 * whether a string holds only letters and digits.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

/**
 * TTID管理
 */
public class TtidHelper {

    private static final String TAG = "TtidTools";
    /**
     * 兜底的TTID
     */
    private static final String DEFAULT_TTID = "702356";

    /**
     * 测试渠道的TTID
     */
    @SuppressWarnings("unused")
    public static final String CHANNEL_TEST = "tbtest";

    /**
     * Wap渠道的TTID
     */
    @SuppressWarnings("unused")
    public static final String CHANNEL_WAP = "tbwapa";

    /**
     * 随包配置的 TTID
     */
    public static String ttid;

    @SuppressWarnings("unused")
    public static final String CHANNEL_PKRC = "tbpkrc";

    /**
     * 获取应用的TTID。
     *
     * @param context 上下文
     * @return 应用的TTID
     */
    public static final String getTTID(Context context) {

        // Double-checked lazy load: once ttid is set, calls return it without reading the config
        // again, and a missing or empty config value becomes DEFAULT_TTID.
        if (ttid == null) {
            synchronized (TtidHelper.class) {
                if (ttid == null) {
                    ttid = ChannelConfig.getString("ttid");
                    if (TextUtils.isEmpty(ttid)) {
                        ttid = DEFAULT_TTID;
                    }
                    LogUtils.e(TAG, "TtidTools use ttid: " + ttid);
                }
            }
        }
        return ttid;
    }

    public static boolean isAlphanumeric(String str) {
        // Uses Unicode letter and digit tests, so non-ASCII letters pass; an empty string returns
        // true and a null string throws.
        for (int ii = 0; ii < str.length(); ii++) {
            char c = str.charAt(ii);
            if (!Character.isDigit(c) && !Character.isLetter(c)) {
                return false;
            }
        }
        return true;
    }
}
