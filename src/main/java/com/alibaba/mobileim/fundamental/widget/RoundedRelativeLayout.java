/*
 * The RelativeLayout form of the rounded layout: the three setters feed the shared RoundedOutline
 * and redraw, and dispatchDraw lets it wrap the children's drawing.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that clips its content to a rounded rect and may draw a border around it.
 */
public class RoundedRelativeLayout extends RelativeLayout {

    private final RoundedOutline mOutline = new RoundedOutline();

    public RoundedRelativeLayout(Context context) {
        super(context);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float radius) {
        mOutline.radius = radius;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mOutline.strokeColor = strokeColor;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        mOutline.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The outline clips, calls back into super.dispatchDraw, then strokes the border after the
        // clip is restored, so children never cover it. With radius 0 the children stay unclipped
        // but a set width still gives a square border.
        mOutline.dispatchDraw(canvas, getWidth(), getHeight(), () -> super.dispatchDraw(canvas));
    }
}
