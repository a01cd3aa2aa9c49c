/*
 * Draws upload progress as a white arc that starts at the top and sweeps clockwise, with the
 * percent centred inside it. setProgress stores the value and redraws both this view and, if it is
 * still alive, the bubble image given through setBubbleImageViewWeakReference. The weak reference
 * lets that image be collected when nothing else holds it.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;

import java.lang.ref.WeakReference;

/**
 * The upload progress over an image message: an arc and the percent. It keeps the bubble image it
 * lies on (weakly) so it redraws that image as progress changes.
 */
public class DigitalProgressWheel extends View {

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private WeakReference<WXNetworkImageView> mBubbleImageViewWeakReference;
    private int mProgress;

    public DigitalProgressWheel(Context context) {
        this(context, null);
    }

    public DigitalProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3 * density);
        mArcPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
    }

    public void setBubbleImageViewWeakReference(WXNetworkImageView imageView) {
        mBubbleImageViewWeakReference = new WeakReference<WXNetworkImageView>(imageView);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
        // When no image was set, or it has been collected, only this view redraws.
        if (mBubbleImageViewWeakReference != null && mBubbleImageViewWeakReference.get() != null) {
            mBubbleImageViewWeakReference.get().invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mArcPaint.getStrokeWidth();
        // The stroke width is subtracted so the stroke, centred on the oval's edge, stays inside
        // the view, e.g. a 100x80 view with a 9 px stroke gets a 71 px square oval at (14.5, 4.5).
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mOval.set(left, top, left + size, top + size);
        // Progress is a percent: 50 sweeps 180 degrees from -90, which is the top.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mArcPaint);
        // Shifting by half of descent plus ascent centres the text vertically on the view's
        // middle.
        canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
