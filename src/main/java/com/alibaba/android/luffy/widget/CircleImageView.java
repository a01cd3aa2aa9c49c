/*
 * A Fresco drawee view whose hierarchy gets circular rounding at construction; setBorderColor
 * replaces those rounding params with a new circle that also draws a border.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee view drawn as a circle, with an optional border.
 */
public class CircleImageView extends SimpleDraweeView {
    private static final float BORDER_WIDTH_DP = 2f;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    public void setBorderColor(int color) {
        RoundingParams params = RoundingParams.asCircle();
        // The border is 2dp in pixels, e.g. 2 × 3.0 = 6px at density 3; any earlier rounding
        // settings are replaced, not merged.
        params.setBorder(color, BORDER_WIDTH_DP * getResources().getDisplayMetrics().density);
        getHierarchy().setRoundingParams(params);
    }
}
