/*
 * Draws a progress ring whose sweep animates to a percent value. setValue works out a target,
 * either the new value or that value added to the last target, depending on the flag set by
 * beginContinue. It then animates the drawn value, shown, from where it currently is toward that
 * target. onDraw turns shown into an arc that starts at the top, and reset puts both numbers and
 * the flag back to zero or off.
 */
package com.alibaba.android.luffy.biz.facelink.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring around the face frame that fills in steps (percent, out of 100). After beginContinue(true)
 * setValue adds its value to what is shown; after beginContinue(false) it starts again from it.
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Read only by setValue, so it takes effect on the next call and stays until beginContinue or
     * reset changes it.
     */
    private boolean continued;
    /**
     * value is the last target and shown is the value drawn at this moment. The two differ while
     * an animation runs.
     */
    private int value;
    private float shown;
    private ValueAnimator animator;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF00D3C5);
    }

    public void beginContinue(boolean continued) {
        this.continued = continued;
    }

    public void setValue(int value) {
        // Only the upper end is capped. With value 60 and continued set, setValue(50) gives
        // min(100, 110) = 100; without continued it gives 50.
        int target = Math.min(100, continued ? this.value + value : value);
        this.value = target;
        if (animator != null) {
            animator.cancel();
        }
        // The animation starts from shown rather than from the old target, so a call made
        // mid-animation carries on from where the arc is now and does not jump.
        animator = ValueAnimator.ofFloat(shown, target);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            shown = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void reset() {
        if (animator != null) {
            animator.cancel();
        }
        continued = false;
        value = 0;
        shown = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the stroke, which is centred on the oval,
        // inside the view's bounds.
        float inset = paint.getStrokeWidth() / 2f;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees is the top of the ring, and each percent is 3.6 degrees: shown 25 sweeps 90
        // degrees, and 100 sweeps the full 360.
        canvas.drawArc(rect, -90, shown * 3.6f, false, paint);
    }
}
