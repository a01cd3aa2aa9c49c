/*
 * Draws a circular progress ring of fixed 15dp radius, centered in its bounds and driven by the
 * Drawable level. Each draw paints a full background circle, then an arc in the foreground color
 * whose sweep scales with the level. Setters for colors, padding and bar width trigger a redraw
 * only when the value changes. Level changes arrive through onLevelChange.
 */
package com.alibaba.android.luffy.widget.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.commons.ScreenUtils;

/**
 * For creating a circular progress bar.
 */
public class CircleProgressBarDrawable extends Drawable {

    /**
     * Drawable levels run from 0 to 10000, so this is the level for a full 360-degree sweep.
     */
    private static final int MAX_LEVEL = 10000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBackgroundColor = ContextCompat.getColor(RBApplication.getInstance(), R.color.divider_color);
    private int mColor = Color.BLACK;
    /**
     * Padding is only reported through getPadding; drawing ignores it.
     */
    private int mPadding = 10;
    private int mBarWidth = ScreenUtils.dp2px(4.0F);
    private int mCircleRadius = ScreenUtils.dp2px(15.0F);
    private int mLevel = 0;
    private boolean mHideWhenZero = false;

    public CircleProgressBarDrawable() {
        // STROKE style draws the ring and arc as outlines mBarWidth thick instead of filled
        // wedges.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBarWidth);
    }

    public void setColor(int color) {
        if (mColor != color) {
            mColor = color;
            invalidateSelf();
        }
    }

    public int getColor() {
        return mColor;
    }

    public void setBackgroundColor(int color) {
        if (mBackgroundColor != color) {
            mBackgroundColor = color;
            invalidateSelf();
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setPadding(int padding) {
        if (mPadding != padding) {
            mPadding = padding;
            invalidateSelf();
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(mPadding, mPadding, mPadding, mPadding);
        // Applies the same inset on all four sides and returns false when it is zero, meaning no
        // padding.
        return mPadding != 0;
    }

    public void setBarWidth(int width) {
        if (mBarWidth != width) {
            mBarWidth = width;
            mPaint.setStrokeWidth(mBarWidth);
            invalidateSelf();
        }
    }

    public int getBarWidth() {
        return mBarWidth;
    }

    public void setHideWhenZero(boolean enabled) {
        mHideWhenZero = enabled;
    }

    public boolean getHideWhenZero() {
        return mHideWhenZero;
    }

    /**
     * Returning true tells Drawable.setLevel that the appearance changed.
     */
    @Override
    protected boolean onLevelChange(int level) {
        mLevel = level;
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reads alpha from the paint's current color. After a draw this is mColor's alpha, because
        // drawBar sets the foreground color last.
        final int alpha = mPaint.getColor() >>> 24;
        if (alpha == 255)
            return PixelFormat.OPAQUE;

        if (alpha == 0)
            return PixelFormat.TRANSPARENT;

        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        // With hide-when-zero on and level 0, nothing is drawn, not even the background ring.
        // Otherwise the background ring goes first so the progress arc lies on top of it.
        if (!mHideWhenZero || mLevel != 0) {
            drawBar(canvas, MAX_LEVEL, mBackgroundColor);
            drawBar(canvas, mLevel, mColor);
        }
    }

    private void drawBar(Canvas canvas, int level, int color) {
        Rect bounds = getBounds();
        mPaint.setColor(color);

        // Integer halves of the bounds minus the radius place the circle's square at the center;
        // for example, width 101 gives a half of 50.
        float left = bounds.width() / 2 - mCircleRadius;
        float top = bounds.height() / 2 - mCircleRadius;

        // The sweep starts at 0 degrees, the 3 o'clock position, and runs clockwise. Level 2500
        // gives 2500*360/10000 = 90 degrees, a quarter ring.
        canvas.drawArc(new RectF(left, top, left + mCircleRadius * 2, top + mCircleRadius * 2), 0,
                level * 360f / MAX_LEVEL, false, mPaint);
    }
}
