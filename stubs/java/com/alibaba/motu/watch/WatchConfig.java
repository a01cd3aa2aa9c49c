// Stand-in for the Motu watch SDK's WatchConfig: the watch switches and its log tag.
package com.alibaba.motu.watch;

public class WatchConfig {
    public static String TAG = "MotuWatch";

    public boolean closeMainLooperMonitor = false;
}
