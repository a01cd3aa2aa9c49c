/*
 * Draws a ring and, inside it, a pie sector that grows clockwise from the top in proportion to a
 * percentage. setProgress clamps the value and redraws, and onDraw fits the ring into the view's
 * largest centred square.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress as a filling sector of a circle: 0 shows an empty ring, 100 a full disc.
 */
public class SectorProgressWheel extends View {

    private float mProgress;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    public SectorProgressWheel(Context context) {
        this(context, null);
    }

    public SectorProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * density);
        mRingPaint.setColor(0xccffffff);
        mSectorPaint.setColor(0xccffffff);
    }

    /** Percent, 0 to 100. */
    public void setProgress(float progress) {
        // Clamping keeps the sweep within 0 to 360 degrees; 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRingPaint.getStrokeWidth();
        // Subtracting the stroke keeps the ring, whose stroke straddles the oval's edge, inside
        // the view.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mBounds.set(left, top, left + size, top + size);
        canvas.drawOval(mBounds, mRingPaint);
        // The sector shrinks by two stroke widths a side, leaving a gap inside the ring. At
        // density 3 the stroke is 6, so a 100 px view gives a ring of 94 and a sector of 70.
        mBounds.inset(stroke * 2, stroke * 2);
        // Progress times 3.6 turns percent into degrees (50 gives 180); useCenter true closes the
        // arc through the centre into a slice.
        canvas.drawArc(mBounds, -90, mProgress * 3.6f, true, mSectorPaint);
    }
}
