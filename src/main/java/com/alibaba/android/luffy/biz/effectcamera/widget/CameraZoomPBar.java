/*
 * A vertical zoom slider drawn as 31 ticks, with index 0 at the top marked "3x", index 20 marked
 * "1x" and index 30 at the bottom shown with a wide-angle icon. The fractional currentIndex is
 * moved by dragging, by tapping one of the three circles, or by setCurrentZoom, and each change is
 * reported to the ZoomChangeListener as a side and a range from 0 to 1. From index 20 down to 30
 * it reports isUpper true with a range falling from 1 to 0; from 20 up to 0 it reports false with
 * a range rising from 0 to 1. onMeasure must run before onDraw, because it sets stepSize and
 * iconBounds. The bar hides itself 3 s after show, setCurrentZoom or a finger release, and a new
 * touch cancels the pending hide.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

public class CameraZoomPBar extends View {

    private final String TAG = "CameraZoomPBar";

    /**
     * Diameter of the marker circles, and the size of the tap zones at the top and bottom.
     */
    private int edgePadding;
    private int tickLength;
    private int indicatorLength;
    private int viewHeight;
    private int viewWidth;

    /**
     * Vertical pixels between ticks, set in onMeasure so all 30 gaps fit between the top and
     * bottom circle centres.
     */
    private float stepSize = 0;
    private final int maxIndex = 30;
    private final int midIndex = 20;
    private final int tickColorBright = 0xffffffff;
    private final int tickColorDim = 0x80ffffff;
    /**
     * Fractional tick position; a drag keeps it within 0..maxIndex.
     */
    private float currentIndex = midIndex;

    /**
     * The finger's starting y and the index at ACTION_DOWN; a drag adds its distance to these
     * rather than to the index of the previous move.
     */
    private float touchStartY;
    private float touchStartZoom;
    private GestureDetector gestureDetector;
    private ZoomChangeListener zoomListener;

    private Paint tickPaint;
    private Paint textPaint;
    private Paint circlePaint;
    private Paint indicatorPaint;

    private Bitmap icon;
    private Rect iconBounds;
    private int textX;
    /**
     * Half of the "1x" text height, added to a circle's centre y so a label sits vertically
     * centred beside its circle.
     */
    private float textBaseline;
    private int iconSize;

    public interface ZoomChangeListener {
        void onZoomChange(boolean isUpper, float range);
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.i(TAG, "hide zoomPBar");
            setVisibility(GONE);
        }
    };

    public CameraZoomPBar(Context context) {
        this(context, null);
    }

    public CameraZoomPBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraZoomPBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes(context);
        initPaints();
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Removes any pending hide first, so only one is queued and each call restarts the full 3 s.
     */
    private void scheduleHide() {
        removeCallbacks(hideTask);
        postDelayed(hideTask, 3000);
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(tickColorDim);
        tickPaint.setStrokeWidth(SystemUtils.dp2px(getContext(), 1));
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setStrokeWidth(SystemUtils.dp2px(getContext(), 2));
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(SystemUtils.dp2px(getContext(), 12));
        Rect rect = new Rect();
        textPaint.getTextBounds("1x", 0, 2, rect);
        // The integer height is halved before it becomes a float, so text bounds 9 px tall give 4,
        // not 4.5.
        textBaseline = (rect.bottom - rect.top) / 2;
        LogUtils.i(TAG, "rect " + rect.toString() + ", " + textBaseline);
    }

    private void initSizes(Context context) {
        edgePadding = SystemUtils.dp2px(context, 12);
        tickLength = SystemUtils.dp2px(context, 4);
        indicatorLength = SystemUtils.dp2px(context, 16);
        // Labels and the icon start two circle widths from the left edge, to the right of the tick
        // column.
        textX = edgePadding * 2;
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera_wide_angle);
        iconSize = SystemUtils.dp2px(context, 15);
    }

    /**
     * Frees the icon bitmap; call it once the bar is no longer shown.
     */
    public void destroy() {
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
            icon = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Circles of diameter edgePadding sit at x = radius, and every y is shifted down by radius
        // so tick 0 lines up with the top circle's centre.
        float radius = edgePadding / 2f;
        // Centres the short ticks in the circle column: (12dp - 4dp) / 2 = 4dp from the left.
        int left = (edgePadding - tickLength) / 2;
        float y;
        for (int i = 0; i <= maxIndex; i++) {
            y = stepSize * i + radius;
            // Ticks between the current position and index 20 are drawn white; at index 15.5 that
            // is ticks 16 to 20, and at 25 it is ticks 20 to 25.
            if (currentIndex < midIndex && i >= currentIndex && i <= midIndex) {
                tickPaint.setColor(Color.WHITE);
            } else if (currentIndex > midIndex && i >= midIndex && i <= currentIndex) {
                tickPaint.setColor(Color.WHITE);
            } else {
                tickPaint.setColor(tickColorDim);
            }
            canvas.drawLine(left, y, left + tickLength, y, tickPaint);
        }
        // Draw indicator line
        y = stepSize * currentIndex + radius;
        canvas.drawLine(left, y, left + indicatorLength, y, indicatorPaint);
        // Draw "3x" label
        circlePaint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius, circlePaint);
        canvas.drawText("3x", 0, 2, textX, radius + textBaseline, textPaint);
        // Draw "1x" label
        circlePaint.setColor(Color.WHITE);
        // The "1x" circle is centred on tick 20.
        canvas.drawCircle(radius, stepSize * midIndex + radius, radius, circlePaint);
        canvas.drawText("1x", 0, 2, textX, stepSize * midIndex + radius + textBaseline, textPaint);
        // Draw wide-angle icon
        circlePaint.setColor(Color.WHITE);
        // viewHeight - radius equals stepSize * 30 + radius, so this bottom circle is centred on
        // the last tick.
        canvas.drawCircle(radius, viewHeight - radius, radius, circlePaint);
        LogUtils.i(TAG, iconBounds.toString());
        canvas.drawBitmap(icon, null, iconBounds, circlePaint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a 320 px high view with edgePadding 36 px gives (320 - 36) / 30 ≈ 9.47 px per
        // tick.
        stepSize = (viewHeight - edgePadding) / (maxIndex * 1.0f);
        // A square of iconSize at the label column, touching the bottom edge.
        iconBounds = new Rect(textX, viewHeight - iconSize, textX + iconSize, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        removeCallbacks(hideTask);
        // The gesture detector runs before the switch, so on ACTION_UP a tap's jump is applied
        // before the invalidate below redraws it.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                touchStartZoom = currentIndex;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchStartZoom = currentIndex;
                touchStartZoom = 0;
                invalidate();
                postDelayed(hideTask, 3000);
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = event.getY() - touchStartY;
                // The drag distance in ticks; 47.35 px down at 9.47 px per tick moves the index 5
                // ticks toward the bottom.
                float delta = distance / stepSize;
                currentIndex = touchStartZoom + delta;
                if (currentIndex > maxIndex) { currentIndex = maxIndex; }
                else if (currentIndex < 0) { currentIndex = 0; }
                if (zoomListener != null) {
                    // The side is chosen on the truncated index, so 20.7 reports (true, 0.93) and
                    // 12 reports (false, 0.4).
                    if ((int)currentIndex >= midIndex) {
                        zoomListener.onZoomChange(true, (maxIndex - currentIndex) / (maxIndex - midIndex) );
                    } else {
                        zoomListener.onZoomChange(false, (midIndex - currentIndex) / midIndex);
                    }
                }
                invalidate();
                LogUtils.i(TAG, "distance " + distance + ", index " + delta + ", " + currentIndex);
                break;
        }
        return true;
    }

    public void setCurrentZoom(float zoom) {
        // zoom is a fraction of maxIndex: 0.5 gives index 15 and reports (false, 0.25); it is not
        // clamped.
        currentIndex = zoom * maxIndex;
        if (zoomListener != null) {
            if ((int)currentIndex >= midIndex) {
                zoomListener.onZoomChange(true, (maxIndex - currentIndex) / (maxIndex - midIndex) );
            } else {
                zoomListener.onZoomChange(false, (midIndex - currentIndex) / midIndex);
            }
        }
        scheduleHide();
        invalidate();
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (zoomListener == null) { return false; }
            // The top of the "1x" circle; the band from here down by edgePadding covers that
            // circle.
            float midY = stepSize * 20;
            // Each branch jumps to one circle's index and reports that end of the range; a tap
            // anywhere else leaves the index unchanged.
            if (event.getY() <= edgePadding) {
                currentIndex = 0;
                zoomListener.onZoomChange(false, 1.0f);
            } else if (event.getY() >= viewHeight - edgePadding) {
                currentIndex = 30;
                zoomListener.onZoomChange(true, 0);
            } else if (event.getY() >= midY && event.getY() <= midY + edgePadding) {
                currentIndex = 20;
                zoomListener.onZoomChange(false, 0);
            }
            return true;
        }
    };

    public void setZoomChangeListener(ZoomChangeListener listener) {
        this.zoomListener = listener;
    }

    /**
     * Each call restarts the 3 s countdown, even when the bar is already showing.
     */
    public void show() {
        if (getVisibility() != VISIBLE) { setVisibility(VISIBLE); }
        scheduleHide();
    }
}
