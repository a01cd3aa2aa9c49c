/*
 * Draws a round progress button on a canvas and keeps its look in fields; every setter changes a
 * field and then invalidates, so onDraw repaints from the new values. onDraw paints, in order, the
 * ring with an optional shadow in the unfinished colour, then the finished arc from twelve
 * o'clock, then the inner circle or, while recording, a rounded square, and last the centred text.
 * startBigAnimator grows ringScale from 1 to 1.2 over 200 ms. setRecordingState(false) and
 * resetOriginState cancel that animation and put the scale back to 1.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.android.luffy.R;

/**
 * The camera's round shutter button: a ring filled clockwise by the recording progress (0 to the
 * layout's donut_max, 100 unless set), an optional inner button, a centred text and an optional
 * shadow. While recording the inner button turns into a small rounded square.
 */
public class DonutProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * Read once from the layout. setProgress clamps to 0..max, so with a max of 0 or less progress
     * stays 0 and onDraw never divides by max.
     */
    private final float max;
    private float progress;
    private int finishedStrokeColor = 0xFFFF4E6A;
    private int unfinishedStrokeColor = 0xFFFFFFFF;
    private float strokeWidth;
    private int innerButtonColor = 0xFFFF4E6A;
    private boolean innerButtonShown;
    private boolean recording;
    private boolean shadowShown;
    private String text;
    /** Ring scale, raised by startBigAnimator while recording. */
    private float ringScale = 1f;
    private ValueAnimator bigAnimator;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DonutProgress);
        max = a.getFloat(R.styleable.DonutProgress_donut_max, 100f);
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        // Default ring width of 5 dp, e.g. 15 px at density 3.
        strokeWidth = 5 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(float progress) {
        // Clamps to 0..max: with max 100, 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0f, Math.min(max, progress));
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    public void setInnerButtonColor(int color) {
        innerButtonColor = color;
        invalidate();
    }

    public void setInnerButtonState(boolean shown) {
        innerButtonShown = shown;
        invalidate();
    }

    /**
     * Unlike setRecordingState, sets recording without touching the ring's animation or scale.
     */
    public void setInnerButtonState(boolean shown, boolean recording, boolean shadow) {
        innerButtonShown = shown;
        this.recording = recording;
        shadowShown = shadow;
        invalidate();
    }

    public void setRecordingState(boolean recording) {
        this.recording = recording;
        // Only stopping resets the scale; starting leaves any running grow animation as it is.
        if (!recording && bigAnimator != null) {
            bigAnimator.cancel();
            ringScale = 1f;
        }
        invalidate();
    }

    public void setShadowState(boolean shown) {
        shadowShown = shown;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /** Grows the ring a little, as the press that starts a recording. */
    public void startBigAnimator() {
        if (bigAnimator != null) {
            bigAnimator.cancel();
        }
        // Replaces any earlier animator, cancelled above, so two animators never write ringScale
        // at once.
        bigAnimator = ValueAnimator.ofFloat(1f, 1.2f);
        bigAnimator.setDuration(200);
        bigAnimator.addUpdateListener(animation -> {
            ringScale = (float) animation.getAnimatedValue();
            invalidate();
        });
        bigAnimator.start();
    }

    /** Back to the idle look: no progress, normal size, not recording. */
    public void resetOriginState() {
        if (bigAnimator != null) {
            bigAnimator.cancel();
        }
        ringScale = 1f;
        progress = 0;
        recording = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // At scale 1 the ring uses 1/1.2 of the room left after the stroke, and it grows into the
        // rest as the scale reaches 1.2. A 120 px view with a 10 px stroke gives (60 - 10) / 1.2 ≈
        // 41.7 px, then 50 px. The min caps the radius at the full room.
        float radius = (Math.min(getWidth(), getHeight()) / 2f - strokeWidth) * Math.min(ringScale, 1.2f) / 1.2f;
        // A view no larger than twice the stroke gives no positive radius, so nothing is drawn.
        if (radius <= 0) {
            return;
        }
        if (shadowShown) {
            // The shadow is set on the ring paint and blurs by one stroke width.
            ringPaint.setShadowLayer(strokeWidth, 0, 0, 0x66000000);
        } else {
            ringPaint.clearShadowLayer();
        }
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rect, 0, 360, false, ringPaint);
        if (progress > 0) {
            ringPaint.setColor(finishedStrokeColor);
            // Starts at -90 degrees, which is twelve o'clock, and sweeps clockwise in proportion:
            // progress 25 of 100 gives 90 degrees, reaching three o'clock.
            canvas.drawArc(rect, -90, progress / max * 360f, false, ringPaint);
        }
        if (innerButtonShown || recording) {
            innerPaint.setColor(innerButtonColor);
            if (recording) {
                // The square's half side is a third of the radius and its corner a third of that:
                // radius 50 gives a 33.3 px square with 5.6 px corners.
                float half = radius / 3f;
                canvas.drawRoundRect(cx - half, cy - half, cx + half, cy + half, half / 3f, half / 3f, innerPaint);
            } else {
                // The ring's inner edge lies at radius minus half a stroke, so this circle leaves
                // a gap of one stroke width between ring and button.
                canvas.drawCircle(cx, cy, radius - strokeWidth * 1.5f, innerPaint);
            }
        }
        if (text != null) {
            // ascent is negative, so this baseline puts the middle of the text on cy.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, cx, baseline, textPaint);
        }
    }
}
