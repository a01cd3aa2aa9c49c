/*
 * Measures the frame as a square from the sizes in the two specs, ignoring their modes. When both
 * sizes are 0, as with a weighted dimension, it measures normally and shrinks to the shorter side.
 * Otherwise it picks one edge length and measures with that exact size on both axes.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 宽高相等的FrameLayout，根据MeasureSpec自动调整宽高，
 * 如果使用了weight，会按最小值来布局；
 * 如果只有一个确定了，那就用该值来布局
 */
public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (w == 0 && h == 0) {
            //布局可能使用了weight，此时以短边为基准
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        } else {
            int size;
            // With only one nonzero size, that size wins (300 and 0 give 300 by 300). With both
            // set, the smaller one is used (300 and 200 give 200 by 200).
            if (w == 0 || h == 0) {
                //依据式样宽或者高来设置边长
                size = Math.max(w, h);
            } else {
                //都有式样，就依据最小值来设置尺寸
                size = Math.min(w, h);
            }
            // The same EXACTLY spec goes to both axes, so the children are laid out inside the
            // square.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
