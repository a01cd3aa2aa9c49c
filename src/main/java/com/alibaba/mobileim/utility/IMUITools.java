package com.alibaba.mobileim.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

/**
 * View helpers of the chat screens.
 */
public class IMUITools {

    /**
     * Inflates view if it is a ViewStub still in its layout; the stub's inflate listener hands the
     * real view to whoever holds it.
     */
    public static void inflateViewStubIfNecessary(View view) {
        if (view instanceof ViewStub && view.getParent() != null) {
            ((ViewStub) view).inflate();
        }
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
