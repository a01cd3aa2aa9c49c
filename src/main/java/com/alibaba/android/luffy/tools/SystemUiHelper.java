/*
 * Reads notification switches and sets the brightness of the top activity's window.
 */
package com.alibaba.android.luffy.tools;

import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

public class SystemUiHelper {
    /**
     * 检查通知栏开关权限是否打开
     */
    public static boolean isNotificationEnable() {
        // Notifications count as enabled only when both the system setting and the app's own
        // preference allow them.
        boolean systemNotificationEnable = isSystemNotificationEnable();
        boolean appNotificationEnable = PreferenceUtils.getInstance().isNotificationEnabled();
        return systemNotificationEnable && appNotificationEnable;
    }

    /**
     * 检查通知栏开关权限是否打开
     */
    public static boolean isSystemNotificationEnable() {
        boolean bool = false;
        try {
            // Any exception from the system query is printed and reported as disabled.
            bool = NotificationManagerCompat.from(RBApplication.getInstance())
                    .areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * 设置Activity window的亮度
     */
    public static void setWindowBrightness(int brightness) {
        // Does nothing without a top activity. Brightness uses a 0–255 scale divided by 255, so
        // 128 becomes about 0.502.
        if (ActivityStack.getInstance().getTopActivity() != null) {
            Window window = ActivityStack.getInstance().getTopActivity().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = brightness / 255.0f;
            window.setAttributes(lp);
        }
    }

}
