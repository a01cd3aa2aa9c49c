/*
 * Draws a fixed 270-degree arc whose start angle a repeating animator turns from 0 to 360 every
 * second, redrawing on each frame, so the gap appears to spin. The arc is inset from the bounds so
 * the stroke stays inside them. start() runs the animator only if it is not already running and
 * stop() cancels it. While stopped, the arc stays at its last angle.
 */
package com.alibaba.mobileim.kit.video.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc that shows a load in progress; start() and stop() run and end the spin.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    private static final float SWEEP_ANGLE = 270f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final float mBorderWidth;
    private final ValueAnimator mAnimator;
    private float mStartAngle;

    public CircularProgressDrawable(int color, float borderWidth) {
        mBorderWidth = borderWidth;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(borderWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(color);
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each update stores the angle and calls invalidateSelf, which redraws only once
                // the drawable has a callback, such as a view it is set on.
                mStartAngle = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // For example, a stroke width of 4 on bounds 0..100 gives arc bounds 2..98, so the
        // stroke's outer edge lands on 0 and 100.
        float half = mBorderWidth / 2f;
        mArcBounds.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
    }

    @Override
    public void draw(Canvas canvas) {
        // Passing false for useCenter draws an open arc stroke, not a pie slice.
        canvas.drawArc(mArcBounds, mStartAngle, SWEEP_ANGLE, false, mPaint);
    }

    @Override
    public void start() {
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
