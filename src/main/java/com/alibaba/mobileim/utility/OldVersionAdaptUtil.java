package com.alibaba.mobileim.utility;

/**
 * Adapts data for older kit versions.
 */
public class OldVersionAdaptUtil {

    /**
     * Older clients only load http, so an https url is handed on as http.
     */
    public static String httpsUrltoHttpUrl(String url) {
        if (url != null && url.startsWith("https://")) {
            return "http://" + url.substring("https://".length());
        }
        return url;
    }
}
