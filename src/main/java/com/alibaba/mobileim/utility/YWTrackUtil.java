package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.Map;

/**
 * Custom page tracking: a page set by title and url is reported when it is shown, and the time it
 * was shown when it is left.
 */
public class YWTrackUtil {

    private static final int EVENT_PAGE = 2001;

    private static String sTitle;
    private static String sUrl;

    public static synchronized void addTrack(String title, String url, Map<String, String> properties) {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(url)) {
            return;
        }
        sTitle = title;
        sUrl = url;
        UTWrapper.customEvent(title, EVENT_PAGE, url, "", "", properties);
    }

    public static synchronized void reportTrackTime(long duration, Map<String, String> properties) {
        if (TextUtils.isEmpty(sTitle) && TextUtils.isEmpty(sUrl)) {
            return;
        }
        UTWrapper.customEvent(sTitle, EVENT_PAGE, sUrl, String.valueOf(duration), "", properties);
    }
}
