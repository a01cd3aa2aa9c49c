/*
 * Builds resized image URLs by appending a width suffix; the screen size is read once when the
 * class loads.
 */
package com.alibaba.android.luffy.tools;

import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class ImageUrlHelper {

    private static final int screenWidth;

    private static final int screenHeight;

    static {
        screenWidth = SystemUtils.getScreenWidth();
        screenHeight = SystemUtils.getScreenHeight();
    }

    public static String getHalfScreenWidthUrl(String url) {
        LogUtils.i("img", "getHalfScreenWidthUrl " + url);
        return getSuitableUrlWithWidth(url, screenWidth/2);
    }

    public static String getSuitableUrlWithWidth(String url, int width) {
        // The url is used as given: "a.jpg" with width 540 gives "a.jpg@540w_1l", and a null url
        // throws from the StringBuilder constructor.
        StringBuilder builder = new StringBuilder(url);
        builder.append("@");
        builder.append(width);
        builder.append("w");
        builder.append("_");
        builder.append("1l");
        return builder.toString();
    }

}
