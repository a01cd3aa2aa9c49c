/*
 * Converts dp and sp to pixels for a given context and reads the screen size from the
 * application's resources, which requires SysUtil.sApp to be set.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;

import com.alibaba.wxlib.util.SysUtil;

/**
 * Unit conversions and the screen size for the IM kit's views.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return SysUtil.sApp.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return SysUtil.sApp.getResources().getDisplayMetrics().heightPixels;
    }
}
