package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that clips its content to a rounded rect and may draw a border around it.
 */
public class RoundedRelativeLayout extends RelativeLayout {

    private float mRadius;
    private int mStrokeColor;
    private int mStrokeWidth;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedRelativeLayout(Context context) {
        super(context);
        mStrokePaint.setStyle(Paint.Style.STROKE);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mRadius <= 0) {
            super.dispatchDraw(canvas);
        } else {
            mRect.set(0, 0, getWidth(), getHeight());
            mPath.reset();
            mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
            int save = canvas.save();
            canvas.clipPath(mPath);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(save);
        }
        if (mStrokeWidth > 0) {
            mStrokePaint.setColor(mStrokeColor);
            mStrokePaint.setStrokeWidth(mStrokeWidth);
            float half = mStrokeWidth / 2f;
            mRect.set(half, half, getWidth() - half, getHeight() - half);
            canvas.drawRoundRect(mRect, mRadius, mRadius, mStrokePaint);
        }
    }
}
