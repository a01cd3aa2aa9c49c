/*
 * A SeekBar that runs vertically: measurement and size changes swap width and height, and drawing
 * rotates the canvas so the base class's horizontal track runs from bottom to top. Touch input is
 * handled here instead of by the base class. The vertical touch position becomes progress, with
 * the top mapping to max and the bottom to 0. Each step is reported to an
 * OnVerticalSeekBarChangeListener.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class VerticalSeekBar extends AppCompatSeekBar {
    private static final String TAG = "VerticalSeekBar";

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base class measures with the specs swapped, and the result is reported swapped back,
        // so its track length follows this view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing the sizes swapped makes the base class place its track and thumb as if the view
        // were horizontal.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    /**
     * Rotating by -90° and then shifting by the height maps the base class's left-to-right track
     * onto a bottom-to-top track inside these bounds.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //将SeekBar转转90度
        canvas.rotate(-90);
        //将旋转后的视图移动回来
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    public interface OnVerticalSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    private OnVerticalSeekBarChangeListener seekBarChangeListener;

    public void setSeekBarChangeListener(OnVerticalSeekBarChangeListener seekBarChangeListener) {
        this.seekBarChangeListener = seekBarChangeListener;
    }

    /**
     * Calling onSizeChanged after the base update makes the thumb position be recomputed against
     * the swapped dimensions.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    /**
     * A disabled bar returns false and consumes nothing. Otherwise it returns true for every event
     * so the whole gesture stays here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                notifyStartTrackingTouch();
                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                // During a drag the parent is asked not to intercept, so a scrolling container
                // won't take over the gesture.
                requestParentNoIntercept();
                break;
            case MotionEvent.ACTION_UP:
                trackTouchEvent(event);
                notifyStopTrackingTouch();
                setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                notifyStopTrackingTouch();
                setPressed(false);
                break;
        }
        return true;
    }

    private void notifyStartTrackingTouch() {
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    private void notifyStopTrackingTouch() {
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    private void requestParentNoIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Progress comes from the distance above the bottom padding over the padded height. Example:
     * height 500 with 20 px of padding top and bottom gives 460 usable px. Y = 250 gives (500 -
     * 250 - 20) / 460 = 0.5, which is progress 50 when max is 100.
     */
    private void trackTouchEvent(MotionEvent event) {
        int height = getHeight();
        int Y = (int) event.getY();
        LogUtils.i(TAG, " trackTouchEvent getHeight = " + this.getHeight() + "  Y= " + Y + "  getPaddingBottom = " + this.getPaddingBottom() + "  getPaddingTop = " + this.getPaddingTop());
        height = height - this.getPaddingTop() - this.getPaddingBottom();
        LogUtils.i(TAG, " available = " + height);

        int progress = 0;
        float scale;
        // Touches below the bottom padding clamp to 0, and touches above the top padding clamp to
        // 1, keeping scale within 0..1.
        if (Y > this.getHeight() - this.getPaddingBottom()) {
            scale = 0;
        } else if (Y < this.getPaddingTop()) {
            scale = 1;
        } else {
            scale = (float) (this.getHeight() - Y - this.getPaddingTop()) / (float) height;
        }
        // The cast truncates, so a scale of 0.999 with max 100 yields 99.
        progress = (int) (scale * getMax());
        LogUtils.i(TAG, " scale = " + scale + "  progress = " + progress);
        setProgress(progress);
        // setProgress has already done this refresh, so the thumb is laid out from the swapped
        // sizes before the listener is told.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        notifyProgressChanged(progress, false);
    }

    private void notifyProgressChanged(int progress, boolean fromUser) {
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onProgressChanged(this, progress, fromUser);
        }
    }
}
