/*
 * Sets the top activity's window brightness, not the system setting. It does nothing when no
 * activity is on top.
 */
package com.alibaba.android.luffy.tools;

import android.view.Window;
import android.view.WindowManager;

public class SystemSettingUtil {

    public static void setWindowBrightness(int brightness) {
        if (ActivityStack.getInstance().getTopActivity() == null) {
            return;
        }
        Window window = ActivityStack.getInstance().getTopActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps 0–255 onto 0.0–1.0; for example, 128 gives about 0.502.
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
    }
}
