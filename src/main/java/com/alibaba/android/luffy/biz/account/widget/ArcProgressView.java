/*
 * Draws a round-capped arc centred in the view, whose sweep is animated from startValue to
 * endValue over one second. Attributes are read once in the constructor and feed the Paint.
 * startAnimation lazily builds a ValueAnimator whose updates store progress and post an
 * invalidate. onDraw turns progress into the sweep angle, and endAnimation cancels a running
 * animation, leaving the arc at its last value.
 */
package com.alibaba.android.luffy.biz.account.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class ArcProgressView extends View {

    private ValueAnimator animator;
    private Paint paint;
    private int color;
    private float radius;
    private float strokeWidth;
    // 从 startAngle 处，开始绘制圆弧
    private int startAngle;
    // 动画默认起始值
    private int startValue;
    // 动画默认终点值
    private int endValue;
    private int progress;
    /**
     * With sweepMax at 360 the sweep is progress / 360 * 360, i.e. progress in degrees; the
     * default end value 100 gives a 100° arc.
     */
    private int sweepMax = 360;

    public ArcProgressView(Context context) {
        this(context, null);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaint();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ArcProgressView, 0, 0);
        // getDimension returns pixels, so the defaults are 80 px radius and 10 px stroke.
        // startAngle follows drawArc, counted clockwise from 3 o'clock, so the default 90 starts
        // the arc at the bottom.
        radius = typedArray.getDimension(R.styleable.ArcProgressView_raduis, 80);
        strokeWidth = typedArray.getDimension(R.styleable.ArcProgressView_strockWidth, 10);
        color = typedArray.getColor(R.styleable.ArcProgressView_color, 0xFFFF0000);
        startValue = typedArray.getInteger(R.styleable.ArcProgressView_startValue, 0);
        endValue = typedArray.getInteger(R.styleable.ArcProgressView_endValue, 100);
        startAngle = typedArray.getInteger(R.styleable.ArcProgressView_startAngle, 90);
    }

    /**
     * Reads color and strokeWidth, so the constructor must call readAttributes first.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    private void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // The animator is built once, with the startValue and endValue of that moment; later calls
        // restart the same animator from startValue.
        if (animator == null) {
            animator = ValueAnimator.ofInt(startValue, endValue);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 获得当前动画的进度值
                    ArcProgressView.this.progress = (int) animation.getAnimatedValue();
                    // 刷新界面调用onDraw()刷新界面
                    ArcProgressView.this.setProgress(progress);
                }
            });
            animator.setTarget(this);
            animator.setDuration(1000);
        }
        animator.start();
    }

    /**
     * 结束动画
     */
    public void endAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils.d("ArcProgressView", "currentProgress = " + progress);
        // 绘制圆弧
        RectF rectF = new RectF(getWidth() / 2 - radius,
                getHeight() / 2 - radius,
                getWidth() / 2 + radius,
                getHeight() / 2 + radius);
        // The bounds form a square of side 2 × radius centred in the view, e.g. a 200×200 view
        // with radius 80 gives 20,20 to 180,180; the stroke straddles that circle. The float cast
        // keeps the sweep from integer division.
        canvas.drawArc(rectF, startAngle, (float) progress / sweepMax * 360, false, paint);
    }

}
