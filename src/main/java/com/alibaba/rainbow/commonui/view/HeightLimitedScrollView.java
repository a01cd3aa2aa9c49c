/*
 * A scroll view whose measured height is capped at maxHeight, which starts at 95 dp.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.alibaba.rainbow.commonui.DisplayUtils;

public class HeightLimitedScrollView extends ScrollView {

    public static final int defaultMaxHeight = DisplayUtils.dp2px(95f);
    private int maxHeight = defaultMaxHeight;

    public HeightLimitedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The parent's height spec is discarded and replaced by an at-most maxHeight spec. The
            // view may be shorter than that but never taller, whatever the parent allows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int height) {
        this.maxHeight = height;
        // Re-measures so the new cap applies right away.
        requestLayout();
    }
}
