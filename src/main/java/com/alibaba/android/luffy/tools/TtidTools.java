/*
 * Supplies the channel ttid and a character check. getTTID reads "ttid" from ChannelConfig once,
 * falling back to a built-in default when it is empty. It then caches the value in the static
 * field for all later calls; the context argument is not used.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class TtidTools {

    private static final String TAG = "TtidTools";

    private static final String DEFAULT_TTID = "702356";

    public static final String TTID_YUFA = "tbwapa";
    public static final String TTID_TEST = "tbtest";
    public static final String TTID_RC = "tbpkrc";

    public static String ttid = null;

    //渠道
    public static final String getTTID(Context context) {
        if (null == ttid) {
            synchronized (TtidTools.class) {
                // The second check inside the lock keeps concurrent first calls from loading and
                // logging the value twice.
                if (null == ttid) {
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

    /**
     * Accepts any Unicode letter or digit, not only ASCII; an empty string returns true.
     */
    public static boolean isAlphanumeric(final String str) {
        for (int i = 0; i < str.length(); i++) {
            final char c = str.charAt(i);
            if (!(Character.isDigit(c) || Character.isLetter(c))) {
                return false;
            }
        }
        return true;
    }

}
