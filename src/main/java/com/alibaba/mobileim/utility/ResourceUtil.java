/*
 * Turns a drawable's name into its resource id in the context's own package, with 0 for no match.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.text.TextUtils;

/**
 * 按名字查找资源id
 */
public class ResourceUtil {

    /**
     * @return drawable的资源id，找不到时为0
     */
    public static int getDrawableIdByName(Context context, String name) {
        // A missing context or name also gives 0.
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
