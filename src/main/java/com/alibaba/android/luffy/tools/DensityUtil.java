/*
 * Pixel conversions read the context's DisplayMetrics density or scaledDensity, and the
 * context-free calls hand off to DisplayUtils. The status bar height comes from the framework's
 * dimension resource, and the tablet check comes from the screen layout size class.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.alibaba.rainbow.commonui.DisplayUtils;

/**
 * Unit conversion and screen size, from the given context's display metrics (the system's where
 * no context is given).
 */
public class DensityUtil {

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28, where a plain cast would give 27.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dp2px(float dpValue) {
        return DisplayUtils.dp2px(dpValue);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font size setting, so sp values grow with it, unlike
        // the dp conversions above.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int getScreenWidth() {
        return DisplayUtils.getScreenWidthPx();
    }

    public static int getScreenHeight() {
        return DisplayUtils.getScreenHeightPx();
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // The dimension is looked up by name in the framework package; getIdentifier returns 0
        // when it is not found, and the method then returns 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isTabletDevice(Context context) {
        // Masks out the size bits of screenLayout; LARGE and XLARGE pass because their constants
        // are above SMALL and NORMAL.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
