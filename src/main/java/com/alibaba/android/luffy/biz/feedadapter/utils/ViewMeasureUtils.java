/*
 * Sizes a view to a given width, with a height that keeps an image's aspect ratio, optionally
 * capped at a maximum height-to-width ratio. The three short entry points only choose whether the
 * cap applies and which cap to use, then delegate to the full resetViewMeasure.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class ViewMeasureUtils {

    //默认最大高宽比为1.2(6:5)
    public static final float DEFAULT_ASPECT_LIMIT = 1.2f;

    /**
     * Caps the height at DEFAULT_ASPECT_LIMIT times the width.
     */
    public static void resetViewMeasure(final int viewWidth, final int imageWidth, final int imageHeight, final View view) {
        resetViewMeasure(viewWidth, imageWidth, imageHeight, view, true, DEFAULT_ASPECT_LIMIT);
    }

    public static void resetViewMeasureLimit(final int viewWidth, final int imageWidth, final int imageHeight, final View view, float limit) {
        resetViewMeasure(viewWidth, imageWidth, imageHeight, view, true, limit);
    }

    /**
     * Applies no cap, so a tall image yields a view as tall as its ratio demands.
     */
    public static void resetViewMeasureUnLimit(final int viewWidth, final int imageWidth, final int imageHeight, final View view) {
        resetViewMeasure(viewWidth, imageWidth, imageHeight, view, false, DEFAULT_ASPECT_LIMIT);
    }

    public static void resetViewMeasure(final int viewWidth, final int imageWidth, final int imageHeight, final View view,
                                        final boolean limitMaxWH, final float limit) {
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        //布局参数尚未就绪时，延时重试
        if (layoutParams == null) {
            // Retries after 200 ms with the same arguments, repeating while the layout params stay
            // null.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("time", "delay");
                    resetViewMeasure(viewWidth, imageWidth, imageHeight, view, limitMaxWH, limit);
                }
            }, 200);
            return;
        }

        // For example, a 1000x1500 image gives a ratio of 1.5, so a 600 px width gives a height of
        // 900; with a 1.2 cap, 1.5 >= 1.2, so the height becomes 720 instead.
        float aspectRatio = (float) imageHeight / (float) imageWidth;
        int newImageHeight = (int) ((float) viewWidth * aspectRatio);

        //调整过高的图片大小至LIMIT
        if (limitMaxWH) {
            float heightLimit = limit;
            if (Float.compare(aspectRatio, heightLimit) >= 0) {
                newImageHeight = (int) ((float) viewWidth * heightLimit);
            }
        }
        if (viewWidth == layoutParams.width && newImageHeight == layoutParams.height) {
            //避免一次不必要的requestLayout
            return;
        } else {
            //当变化时，再次relayout
            layoutParams.height = newImageHeight;
            layoutParams.width = viewWidth;
            view.setLayoutParams(layoutParams);
        }
    }
}
