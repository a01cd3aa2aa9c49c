/*
 * Shows short toasts from any thread through one shared instance: directly on the main thread,
 * otherwise posted to UIHandler's handler.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.wxlib.util.UIHandler;

/**
 * Short notices of the IM kit: toasts, shown on the main thread whichever thread asks.
 */
public class IMNotificationUtils {

    private static final IMNotificationUtils instance = new IMNotificationUtils();

    public static IMNotificationUtils getInstance() {
        return instance;
    }

    public void showToast(final String text, final Context context) {
        // A null context or text shows nothing.
        if (context == null || text == null) {
            return;
        }
        // Comparing loopers tells the main thread apart; a toast made on a thread without a looper
        // would throw.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            UIHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void showToast(int textId, Context context) {
        if (context != null) {
            // The resource id is resolved to its string first, then follows the same path.
            showToast(context.getString(textId), context);
        }
    }

    public void showToast(Context context, String text) {
        showToast(text, context);
    }
}
