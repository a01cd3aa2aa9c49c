// Stand-in for the Aliyun short-video SDK's ToastUtil: a short Android Toast.
package com.aliyun.common.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
    private ToastUtil() {}

    public static void showToast(Context context, String text) {
        if (context != null) Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int textId) {
        if (context != null) Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }
}
