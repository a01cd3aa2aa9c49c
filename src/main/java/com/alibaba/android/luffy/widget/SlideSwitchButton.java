/*
 * Draws a two-state pill switch: a thick stroke track with round ends and a knob labeled by state.
 * onMeasure derives all geometry from the measured width and puts the knob at the end matching
 * isOn. onTouchEvent lets the knob follow the finger and, on release, snaps it to the half the
 * finger ended in. It notifies the listener only on a real state change, and onDraw clamps the
 * knob into the track before painting.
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

import com.alibaba.android.luffy.commons.ScreenUtils;

public class SlideSwitchButton extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    float viewWidth;
    float radius;
    float lineWidth;
    float centerY;
    float lineStart;
    float lineEnd;
    boolean isOn = false;       // 是否是开启状态
    float curX = 0;             // 当前位置的X坐标
    /**
     * Width divisor for all geometry; with 4, the height is half the width and the knob radius a
     * quarter.
     */
    final int SCALE = 4;
    private Paint mTextPaint;

    public SlideSwitchButton(Context context) {
        this(context, null);
    }

    public SlideSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTextPaint();
    }

    private void initTextPaint() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(calculateTextSize(16));
    }

    private int calculateTextSize(int fontSize) {
        // Scales the base size by the smaller screen ratio to a 720 by 1280 reference; on 1080 by
        // 1920 both are 1.5, so 16 becomes 24.
        return Math.round(Math.min(ScreenUtils.getScreenWidthPx() / 720f,
                ScreenUtils.getScreenHeightPx() / 1280f) * fontSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event moves the knob to the finger; onDraw clamps it, and only an up event settles
        // the state.
        curX = ev.getX();
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // 开启
            if (curX > viewWidth / 2) {
                curX = lineEnd;
                if (false == isOn) {
                    if (onStateChangedListener != null) { // 添加事件
                        onStateChangedListener.onStateChanged(true);
                    }
                }
                isOn = true;
            } else {
                // 关闭
                curX = lineStart;
                if (true == isOn) {
                    if (onStateChangedListener != null) { // 添加事件
                        onStateChangedListener.onStateChanged(false);
                    }
                }
                isOn = false;
            }
        }
        postInvalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced to half the width, whatever the height spec asked.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 2 / SCALE);

        viewWidth = getMeasuredWidth();
        radius = viewWidth / SCALE;
        lineWidth = radius * 2;
        curX = radius;

        centerY = getMeasuredWidth() / SCALE;
        lineStart = radius;
        // curX was just set to radius, so lineEnd is 3 radius. Example with width 200: height 100,
        // radius 50, track 50 to 150, and a knob of radius 50 filling the height.
        lineEnd = SCALE * radius - curX;
        curX = isOn ? lineEnd : lineStart;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 矫正极值
        curX = (curX > lineEnd) ? lineEnd : curX;
        curX = (curX < lineStart) ? lineStart : curX;

        // 实体线
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(lineWidth);
        mPaint.setColor(Color.BLUE);
        // Blue left of the knob and grey right of it, so the fill grows as the knob moves right.
        canvas.drawLine(lineStart, centerY, curX, centerY, mPaint);

        mPaint.setColor(Color.GRAY);
        canvas.drawLine(curX, centerY, lineEnd, centerY, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.GRAY);
        canvas.drawCircle(lineEnd, centerY, lineWidth / 2, mPaint);

        mPaint.setColor(Color.BLUE);
        canvas.drawCircle(lineStart, centerY, lineWidth / 2, mPaint);

        // Colour and label follow isOn, not curX, so during a drag they change only after release.
        if (isOn) {
            mPaint.setColor(Color.BLUE);
            canvas.drawCircle(curX, centerY, lineWidth / 2, mPaint);
            canvas.drawText("公开", curX, centerY - 5, mTextPaint);
        } else {
            mPaint.setColor(Color.LTGRAY);
            canvas.drawCircle(curX, centerY, lineWidth / 2, mPaint);
            canvas.drawText("私密", curX, centerY - 5, mTextPaint);
        }
    }

    OnStateChangedListener onStateChangedListener;

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    public interface OnStateChangedListener {
        void onStateChanged(boolean state);
    }
}
