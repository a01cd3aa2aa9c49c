package com.alibaba.android.luffy.tools;

import android.app.Activity;
import android.view.View;

/**
 * Status bar icon colour: dark icons on a light bar, light icons on a dark one.
 */
public class StatusBarUtils {

    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
