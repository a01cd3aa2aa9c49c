/*
 * Draws a circular progress indicator: within the largest square centred in the view, inset by
 * half the wider stroke, it paints a filled circle, a rim, a bar and centred lines of text.
 * setProgress and setText store their value and redraw, while the other setters only store theirs,
 * which shows at the next draw. With progress above 0 the bar sweeps that many degrees clockwise
 * from the top. Otherwise a bar of fixed length spins, each draw scheduling the next after 16 ms
 * while the view is visible.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress wheel: a rim with a bar over it that grows with the progress (0 to 360
 * degrees), a filled circle inside and a text in the middle. At progress 0 the bar spins.
 */
public class ProgressWheel extends View {

    private int mBarLength = 60;
    private int mBarWidth = 20;
    private int mRimWidth = 20;
    private int mSpinSpeed = 2;
    private int mProgress = 0;
    private String mText = "";
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mSpinStart = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(0x00000000);
        mBarPaint.setColor(0xffffffff);
        mRimPaint.setColor(0x66ffffff);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
    }

    public void setBarLength(int barLength) {
        mBarLength = barLength;
    }

    public void setBarWidth(int barWidth) {
        mBarWidth = barWidth;
    }

    public void setCircleColor(int color) {
        mCirclePaint.setColor(color);
    }

    public void setRimColor(int color) {
        mRimPaint.setColor(color);
    }

    public void setRimWidth(int rimWidth) {
        mRimWidth = rimWidth;
    }

    public void setSpinSpeed(int spinSpeed) {
        mSpinSpeed = spinSpeed;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
    }

    /** Degrees of the bar, 0 to 360. */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 100x80 view with both widths 20 gives size 80, inset 10 and bounds from
        // (20,10) to (80,70), so the strokes, centred on the oval's edge, stay inside the view.
        float inset = Math.max(mBarWidth, mRimWidth) / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        mBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        mBarPaint.setStrokeWidth(mBarWidth);
        mRimPaint.setStrokeWidth(mRimWidth);
        // The circle paint fills and is transparent until setCircleColor; the rim is stroked over
        // it.
        canvas.drawArc(mBounds, 360, 360, false, mCirclePaint);
        canvas.drawArc(mBounds, 360, 360, false, mRimPaint);
        if (mProgress > 0) {
            canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
        } else {
            // The start angle advances mSpinSpeed degrees a frame and wraps at 360, so speed 2
            // needs 180 frames, about 3 s, per turn. A hidden wheel schedules no next frame.
            canvas.drawArc(mBounds, mSpinStart - 90, mBarLength, false, mBarPaint);
            mSpinStart = (mSpinStart + mSpinSpeed) % 360;
            if (getVisibility() == VISIBLE) {
                postInvalidateDelayed(16);
            }
        }
        // Ascent is negative, so this baseline centres one line vertically; each further line goes
        // one text size lower, hanging below the centre.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        for (String line : mText.split("\n")) {
            canvas.drawText(line, getWidth() / 2f, y, mTextPaint);
            y += mTextPaint.getTextSize();
        }
    }
}
