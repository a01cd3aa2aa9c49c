/*
 * Draws a row of story progress bars and animates the fill of the current one. setProgressBarCount
 * fixes the bar count and derives each bar's width from the screen width. setCheck picks the
 * active bar, its part count and its 1-based current part, then starts a ValueAnimator whose value
 * runs from 0 to totalDuration, is stored in progress and drives redraws. onDraw paints every
 * bar's background, fills the bars before position completely, and fills the active bar up to the
 * finished parts plus the current part's fraction.
 */
package com.alibaba.android.luffy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

/**
 * Row of equal bars. Bars before `position` are full, and the bar at `position` is split into
 * segmentCount parts that fill in turn. `barCount` is the number of bars.
 */
public class StoryProgressBar extends View {

    private static final String TAG = "StoryProgressBar";
    private int horizontalPadding = DisplayUtils.dp2px(10f);
    private int minSegmentWidth = DisplayUtils.dp2px(1f);
    private int barHeight = DisplayUtils.dp2px(2f);
    private int segmentSpacing = DisplayUtils.dp2px(2f);
    private int progressColor = 0xFFFFFFFF;
    private int backgroundColor = 0x33FFFFFF;

    private int segmentWidth;
    private int position;
    private int segmentCount;
    private int currentIndex;
    private Paint paint;
    private long barCount;
    private float progress;
    private long totalDuration;
    private ValueAnimator animator;

    public StoryProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Reuses one animator: a running one is cancelled and stripped of its listeners, then given
     * the new 0..duration range. progress therefore reaches duration when the run ends, and in
     * between it follows the animator's interpolator.
     */
    private void startAnimation(long duration) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, duration);
        } else {
            animator.setFloatValues(0, duration);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float mProgress = (float) animation.getAnimatedValue();
                progress = mProgress;
                postInvalidate();
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    public void destroy() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (barCount <= 0) {
            return;
        }
        for (int i = 0; i < barCount; i++) {
            paint.setColor(backgroundColor);
            // Bars are laid out left to right from horizontalPadding, each segmentWidth wide, with
            // segmentSpacing between them.
            float start = horizontalPadding + i * (segmentWidth + segmentSpacing);
            float end = start + segmentWidth;
            canvas.drawRect(start, 0, end, barHeight, paint);

            paint.setColor(progressColor);
            if (i < position) {
                canvas.drawRect(start, 0, end, barHeight, paint);
            } else if (i == position) {
                // The part width uses integer division: with segmentWidth 199 and 3 parts, each
                // part is 66, so currentIndex 2 at half of totalDuration fills 66 + 33 = 99
                // pixels. segmentCount must be nonzero here, because integer division by zero
                // throws.
                canvas.drawRect(start, 0, start + (segmentWidth / segmentCount * (currentIndex - 1) + segmentWidth / segmentCount * progress / totalDuration), barHeight, paint);
            }
        }
    }

    /**
     * @param position      当前段处于第几组
     * @param segmentCount  当前组共有多少段
     * @param currentIndex  当前段处于该组的第几段
     * @param totalDuration 当前段的整个播放历程
     */
    public void setCheck(int position, int segmentCount, int currentIndex, long totalDuration) {
        LogUtils.i(TAG, "position: " + position + ", count: " + segmentCount + ", current: " + currentIndex + ", duration: " + totalDuration);
        // Negative positions are ignored, which leaves the previous bar, counts and animation as
        // they were.
        if (position < 0) {
            return;
        }
        this.position = position;
        this.totalDuration = totalDuration;
        this.segmentCount = segmentCount;
        this.currentIndex = currentIndex;
        //重置
        progress = 0f;

        postInvalidate();
        startAnimation(totalDuration);
    }

    public void setProgressBarCount(long count) {
        barCount = count;
        // Example: a 1080-pixel screen with 30-pixel padding, 6-pixel spacing and 5 bars gives
        // (1080 - 60 - 24) / 5 = 199.2, truncated to 199. Results below minSegmentWidth are raised
        // to it.
        segmentWidth = (int) (((float) DisplayUtils.getScreenWidthPx() - (horizontalPadding * 2) - (segmentSpacing * (barCount - 1))) / barCount);

        if (segmentWidth < minSegmentWidth) {
            segmentWidth = minSegmentWidth;
        }
        setVisibility(VISIBLE);
    }
}
