// Stand-in for the TBS analytics SDK: pages and events go to Android's log; nothing is sent.
package com.taobao.statistic;

import android.util.Log;

import java.util.Arrays;

public class TBS {
    private static final String TAG = "TBS";

    public static class Page {
        public static void create(String pageName) {
            Log.d(TAG, "page " + pageName);
        }
    }

    public static class Ext {
        public static void commitEvent(String pageName, int eventId, Object arg1, Object arg2, Object arg3, String... args) {
            Log.d(TAG, "event " + eventId + " " + pageName + " " + arg1 + " " + arg2 + " " + arg3 + " " + Arrays.toString(args));
        }
    }
}
