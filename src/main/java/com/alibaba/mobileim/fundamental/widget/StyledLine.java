/*
 * Draws one straight line across the middle of its view, vertical or horizontal, with a stroke as
 * thick as the view is across that line. The colour starts light grey, and setStyle chooses
 * between a dash effect and none.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line of a template card: vertical (orientation 1) or horizontal (2), solid (style 4) or
 * dotted (style 3), in one colour.
 */
public class StyledLine extends View {

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;
    public static final int STYLE_DOT = 3;
    public static final int STYLE_SOLID = 4;

    private int mOrientation = HORIZONTAL;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StyledLine(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xffe6e6e6);
    }

    public StyledLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xffe6e6e6);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setStyle(int style) {
        float unit = getResources().getDisplayMetrics().density * 2;
        // Dots are dash and gap pairs of 2 dp each, 4 px on and 4 px off at density 2. Any style
        // other than STYLE_DOT clears the effect to a solid line.
        mPaint.setPathEffect(style == STYLE_DOT ? new DashPathEffect(new float[]{unit, unit}, 0) : null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any orientation other than VERTICAL draws horizontally; a 1 px tall view gives a 1 px
        // line centred at 0.5.
        if (mOrientation == VERTICAL) {
            mPaint.setStrokeWidth(getWidth());
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), mPaint);
        } else {
            mPaint.setStrokeWidth(getHeight());
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, mPaint);
        }
    }
}
