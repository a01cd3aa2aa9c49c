package com.alibaba.mobileim.fundamental.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The rounded-rect clip and the border that the rounded layouts draw around their children.
 */
class RoundedOutline {

    float radius;
    int strokeColor;
    int strokeWidth;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    RoundedOutline() {
        mStrokePaint.setStyle(Paint.Style.STROKE);
    }

    /** Runs drawChildren clipped to the rounded rect of the size, then draws the border. */
    void dispatchDraw(Canvas canvas, int width, int height, Runnable drawChildren) {
        if (radius <= 0) {
            drawChildren.run();
        } else {
            mRect.set(0, 0, width, height);
            mPath.reset();
            mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
            int save = canvas.save();
            canvas.clipPath(mPath);
            drawChildren.run();
            canvas.restoreToCount(save);
        }
        if (strokeWidth > 0) {
            mStrokePaint.setColor(strokeColor);
            mStrokePaint.setStrokeWidth(strokeWidth);
            float half = strokeWidth / 2f;
            mRect.set(half, half, width - half, height - half);
            canvas.drawRoundRect(mRect, radius, radius, mStrokePaint);
        }
    }
}
