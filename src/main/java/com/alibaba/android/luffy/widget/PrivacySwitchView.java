/*
 * Custom two-state switch that draws a track, end caps and a labeled thumb, and sizes itself at
 * half its width. onMeasure derives the geometry from the width and resets the thumb to the end
 * matching isPublic. onTouchEvent drags the thumb with the finger and snaps it to an end on
 * release. It notifies the listener only when the state flips, then onDraw clamps and paints the
 * result.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.rainbow.commonui.DisplayUtils;

public class PrivacySwitchView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Geometry in pixels, set by onMeasure: the thumb travels between leftPosition and
     * rightPosition along the line y = centerY.
     */
    float trackWidth, leftPosition, rightPosition, circleDiameter, quarterWidth, centerY;
    boolean isPublic = false;

    public PrivacySwitchView(Context context) {
        this(context, null);
    }

    public PrivacySwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivacySwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    final int segmentCount = 4;
    float thumbPosition = 0;
    /**
     * Scales a size against a 720x1280 reference screen using the smaller factor. A 1080x1920
     * screen gives 1.5, so 16 becomes 24; 1080x2340 also gives 1.5, because the width factor is
     * smaller.
     */
    private int scaleDp(int dp) {
        int result;
        float scaleWidth, scaleHeight;

        scaleWidth = DisplayUtils.getScreenWidthPx() / 720.0f;
        scaleHeight = DisplayUtils.getScreenHeightPx() / 1280.0f;

        result = Math.round(dp * Math.min(scaleWidth, scaleHeight));
        return result;
    }

    private Paint textPaint;
    private void initPaints() {
        textPaint = new Paint();

        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setStyle(Paint.Style.FILL);

        textPaint.setTextSize(scaleDp(16));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clamps a dragged thumb so it never draws past either end of the track.
        if (thumbPosition > rightPosition) thumbPosition = rightPosition;
        if (thumbPosition < leftPosition) thumbPosition = leftPosition;

        // draw track
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is as wide as the thumb, so the track line is as thick as the thumb circle:
        // blue left of the thumb, gray right of it.
        paint.setStrokeWidth(circleDiameter);

        // draw track left
        paint.setColor(Color.BLUE);
        canvas.drawLine(leftPosition, centerY, thumbPosition, centerY, paint);

        // draw track right
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbPosition, centerY, rightPosition, centerY, paint);

        // draw track end
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        // Filled circles at both ends round off the thick track line.
        canvas.drawCircle(rightPosition, centerY, circleDiameter / 2, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(leftPosition, centerY, circleDiameter / 2, paint);

        // draw finger
        if (isPublic) {
            paint.setColor(Color.BLUE);
            canvas.drawCircle(thumbPosition, centerY, circleDiameter / 2, paint);
            // Text is centered horizontally on the thumb by Align.CENTER, with its baseline 5 px
            // above the center line.
            canvas.drawText("公开", thumbPosition, centerY - 5, textPaint);
        }
        else {
            paint.setColor(Color.LTGRAY);
            canvas.drawCircle(thumbPosition, centerY, circleDiameter / 2, paint);
            canvas.drawText("私密", thumbPosition, centerY - 5, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height is half the width. For width 400: height 200, quarterWidth 100, diameter 200,
        // left 100, right 300, centerY 100.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 2 / 4);

        trackWidth = getMeasuredWidth();
        quarterWidth = trackWidth / 4;
        circleDiameter = quarterWidth * 2;
        // Every measure pass puts the thumb at the end that matches isPublic.
        thumbPosition = isPublic ? quarterWidth * 3 : trackWidth / 4;

        // Integer division of the width by 4 puts the track at half the height.
        centerY = getMeasuredWidth() / segmentCount;
        leftPosition = quarterWidth;
        rightPosition = quarterWidth * 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The thumb follows the raw touch x on every event; only ACTION_UP snaps it to an end.
        thumbPosition = event.getX();

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Release point versus half the track, for example 200 at width 400. The listener
            // fires only on an actual flip, before isPublic is updated.
            if (thumbPosition > trackWidth / 2) {
                thumbPosition = rightPosition;
                if (!isPublic) {
                    if (stateListener != null) stateListener.onStateChanged(true);
                    isPublic = true;
                }
            }
            else {
                thumbPosition = leftPosition;
                if (true == isPublic) {
                    if (stateListener != null) stateListener.onStateChanged(false);
                    isPublic = false;
                }
            }
        }

        // Redraws after every touch event, so the thumb tracks the drag.
        postInvalidate();

        // Consuming every event keeps the later move and up events coming to this view.
        return true;
    }

    /**
     * May stay null; the touch handler checks it before each call.
     */
    OnStateChangedListener stateListener;
    public void setOnStateChangedListener(OnStateChangedListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface OnStateChangedListener {

        void onStateChanged(boolean isPublic);

    }
}
