/*
 * A TextView that, after startRipple, grows a filled circle from the view centre over
 * rippleDuration milliseconds, redrawing through a Handler every few milliseconds. onDraw drives
 * the animation from wall-clock times kept in fields, and at the end it either returns to normal
 * drawing or, when a ripple color is set, keeps that color as the background. setVisibility(GONE)
 * clears that background and re-arms the ripple when a non-zero color exists.
 */
package com.taobao.qui.cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.taobao.qui.R;

/**
 * 带水波纹背景动画的TextView
 *
 */
public class CeRippleTextView extends TextView {

    /**
     * True while a ripple color is waiting to animate; startRipple requires it, and onDraw clears
     * it after making the color the background.
     */
    private boolean hasRippleColor = false;

    private Paint ripplePaint;
    private boolean rippling = false;
    private int rippleDuration = 200;

    private int rippleColor = 0;
    private long rippleStartTime = 0;
    private long rippleElapsed = 0;
    private float maxRadius = 0;
    private float centerX = -1;
    private float centerY = -1;
    /**
     * Delay between frame redraw requests, at most about 200 per second.
     */
    private static final int FRAME_INTERVAL_MS = 5;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view.
     */
    private Handler handler = new Handler();

    public CeRippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CeRippleTextView);
        // Duration in milliseconds, 200 when the attribute is absent.
        rippleDuration = ta.getInteger(R.styleable.CeRippleTextView_ripple_duration, 200);
        if (ta.hasValue(R.styleable.CeRippleTextView_ripple_background_color)) {
            rippleColor = ta.getColor(R.styleable.CeRippleTextView_ripple_background_color, 0);
            hasRippleColor = true;
        }
        ta.recycle();

        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);
        ripplePaint.setStyle(Paint.Style.FILL);
        ripplePaint.setColor(rippleColor);
    }

    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * 移除尚未执行的回调
     */
    @Override
    protected void onDetachedFromWindow() {
        // Drops both pending frame redraws and pending start retries.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rippling) {
            // The start time is taken on the first animated frame, not when startRipple is called.
            if (rippleStartTime == 0) {
                rippleStartTime = System.currentTimeMillis();
            }

            rippleElapsed = System.currentTimeMillis() - rippleStartTime;
            if (rippleElapsed >= rippleDuration) {
                // 动画结束：没有水波颜色就结束并正常绘制，有则设为背景色
                if (!hasRippleColor) {
                    rippleStartTime = 0;
                    rippleElapsed = 0;
                    rippling = false;

                    super.onDraw(canvas);
                    return;
                } else {
                    // setBackgroundColor leads to another draw, and since hasRippleColor is now
                    // false, that frame takes the branch above, resets the state and draws the
                    // text normally.
                    setBackgroundColor(rippleColor);
                    hasRippleColor = false;
                }

            } else {
                // Until the duration passes, each frame schedules the next one.
                handler.postDelayed(invalidateRunnable, FRAME_INTERVAL_MS);
            }
            // With duration 200 and 50 ms elapsed the radius is a quarter of maxRadius; on the
            // final colored frame elapsed can exceed the duration, making the circle slightly
            // larger.
            float radius = maxRadius * ((float) rippleElapsed / rippleDuration);
            canvas.drawCircle(centerX, centerY, radius, ripplePaint);
        } else {
            // Text is drawn only when no ripple color is pending, so a view waiting for
            // startRipple shows its background without text.
            if (!hasRippleColor) {
                super.onDraw(canvas);
            }
        }
    }

    public void setRippleColor(int color) {
        this.rippleColor = color;
        ripplePaint.setColor(color);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.GONE) {
            setBackgroundColor(0);
            // The color set by the last ripple is removed, and the ripple is re-armed whenever the
            // color is non-zero, so the next startRipple animates again.
            hasRippleColor = rippleColor != 0;
        }
        super.setVisibility(visibility);
    }

    public void startRipple() {
        if (isEnabled() && hasRippleColor && !rippling) {
            // Integer division of the measured size; both are 0 before the first measure.
            centerX = getMeasuredWidth() / 2;
            centerY = getMeasuredHeight() / 2;

            // A centre of 1 or less is taken as not yet measured, so the start is retried 1 ms
            // later until the view is at least 4 pixels wide.
            if (centerX > 1) {
                // The radius reaches the corners plus 10 pixels; a 200×100 view has centre (100,
                // 50) and maxRadius about 111.8 + 10 = 121.8.
                maxRadius = (float) Math.sqrt(centerX * centerX + centerY * centerY) + 10;
                rippling = true;
                invalidate();
            } else {
                // wait for view onMeasure and layout
                handler.postDelayed(startRippleRunnable, 1);
            }
        }
    }

    private Runnable startRippleRunnable = new Runnable() {
        @Override
        public void run() {
            startRipple();
        }
    };
}
