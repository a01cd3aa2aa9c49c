/*
 * Static helpers that read the system Resources' display metrics on each call, convert dp and sp
 * to pixels, and look up the platform's status and navigation bar heights by resource name. The
 * safe top inset and cutout rectangles are process-wide state: setters store what they are given
 * and getters hand it back without computing anything.
 */
package com.alibaba.rainbow.commonui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen metrics and unit conversion from the system display, plus the display cutout that the
 * base activity reports (safe top inset and the cutout's rectangles).
 */
public class DisplayUtils {
    private static int sSafeAreaTop;
    private static final List<Rect> sDangerAreas = new ArrayList<>();

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10dp is 27.5 +
     * 0.5, giving 28 px.
     */
    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidthPx() {
        return metrics().widthPixels;
    }

    public static int getScreenHeightPx() {
        return metrics().heightPixels;
    }

    public static float getScreenWidthDip() {
        // Pixel width divided by density, so 1080 px at density 3 gives 360.
        return metrics().widthPixels / metrics().density;
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // The dimension is found by name in the android package; an id of 0 means it was not found
        // and yields 0 rather than an exception.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        // Unlike the status bar height, this reads the given context's resources.
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The width in pixels of text drawn at textSizeSp.
     */
    public static int getTextWidth(String text, float textSizeSp) {
        if (text == null) {
            return 0;
        }
        Paint paint = new Paint();
        // The size goes through the system metrics, so the user's font scale applies, and the
        // measured width is rounded up, so 40.2 becomes 41.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, metrics()));
        return (int) Math.ceil(paint.measureText(text));
    }

    public static int getSafeAreaTop() {
        return sSafeAreaTop;
    }

    public static void setSafeAreaTop(int safeAreaTop) {
        sSafeAreaTop = safeAreaTop;
    }

    public static List<Rect> getDangerAreas() {
        // The stored list itself is returned, so changes a caller makes are seen by every later
        // reader.
        return sDangerAreas;
    }

    public static void setDangerAreas(List<Rect> areas) {
        // Cleared first, so null leaves the list empty; the Rect objects added are the caller's
        // own, shared rather than copied.
        sDangerAreas.clear();
        if (areas != null) {
            sDangerAreas.addAll(areas);
        }
    }
}
