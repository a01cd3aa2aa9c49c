package com.alibaba.rainbow.commonui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new one replaces the one still on screen.
 */
public class ToastUtils {
    private static Toast sToast;

    public static void show(Context context, CharSequence text, int duration) {
        show(context, text, duration, -1);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration, -1);
    }

    public static void show(Context context, int resId, int duration, int gravity) {
        show(context, context.getString(resId), duration, gravity);
    }

    /**
     * A gravity below 0 keeps the toast's default position.
     */
    public static void show(Context context, CharSequence text, int duration, int gravity) {
        if (context == null || text == null) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        if (gravity >= 0) {
            sToast.setGravity(gravity, 0, 0);
        }
        sToast.show();
    }
}
