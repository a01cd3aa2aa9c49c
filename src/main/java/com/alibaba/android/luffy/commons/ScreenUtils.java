package com.alibaba.android.luffy.commons;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alibaba.rainbow.commonui.DisplayUtils;

/**
 * Screen metrics for layout code, from the system display.
 */
public class ScreenUtils {

    public static int dp2px(float dp) {
        return DisplayUtils.dp2px(dp);
    }

    public static int getScreenWidthPx() {
        return DisplayUtils.getScreenWidthPx();
    }

    public static int getScreenHeightPx() {
        return DisplayUtils.getScreenHeightPx();
    }

    public static float getScreenWidthDip() {
        return DisplayUtils.getScreenWidthDip();
    }

    public static int getStatusBarHeight() {
        return DisplayUtils.getStatusBarHeight();
    }

    /**
     * The height left for content: the context's display height without the status bar.
     */
    public static int getContentScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels - DisplayUtils.getStatusBarHeight();
    }

    /**
     * Hides the navigation bar; it comes back on a swipe from the edge and hides again.
     */
    public static void hideBottomUIMenu(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
