/*
 * Vertical scrollbar overlay made of a thin track pinned to the end edge and a date label that
 * slides along it. setIndicatorText formats a millisecond timestamp and records the label's full
 * width. updateProgress moves the label by a 0..1 fraction of the free height, and
 * updateIndicatorTextVisible animates the label's width between that full width and the track's
 * width. setIndicatorText has to run before the label is shown, because the show animation targets
 * the width it stores.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserMainScrollbar extends FrameLayout {
    /**
     * 8dp of horizontal padding, counted on both sides in indicatorWidth.
     */
    private static final int INDICATOR_PADDING = DisplayUtils.dp2px(8);
    private static final long ANIMATION_DURATION = 300;
    private TextView indicatorView;
    private View trackView;
    /**
     * At most one width animation runs at a time; a new change cancels the running one.
     */
    private ValueAnimator visibilityAnimator;
    /**
     * Starts true, so a first call asking to show does nothing.
     */
    private boolean indicatorVisible = true;
    /**
     * Target width for showing; it stays 0 until setIndicatorText runs.
     */
    private int indicatorWidth;

    public UserMainScrollbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    private void addIndicatorView() {
        final TextView textView = new TextView(getContext());
        int indicatorPadding = DisplayUtils.dp2px(5);
        textView.setPadding(INDICATOR_PADDING, indicatorPadding, INDICATOR_PADDING, indicatorPadding);
        textView.setBackgroundResource(R.drawable.indicator_white_bg);
        // -2 is WRAP_CONTENT in both directions, so the label sizes to its text until an animation
        // writes a fixed width.
        textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        textView.setMaxLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        addView(textView);
        indicatorView = textView;
    }

    private void addTrackView() {
        View trackView = new View(getContext());
        trackView.setBackgroundResource(R.drawable.gray_track_vertical);
        // 2dp wide with WRAP_CONTENT height, aligned to the end edge.
        LayoutParams layoutParams = new LayoutParams(DisplayUtils.dp2px(2), -2);
        layoutParams.gravity = Gravity.END;
        trackView.setLayoutParams(layoutParams);
        this.trackView = trackView;
        addView(trackView);
    }

    private void setupViews() {
        // The track is added first so the label is drawn above it.
        addTrackView();
        addIndicatorView();
    }

    public int getIndicatorHeight() {
        return indicatorView.getHeight();
    }

    public void setIndicatorText(long time) {
        // The pattern gives a four-digit year, an unpadded month and a two-digit day, in the
        // default locale and time zone.
        String text = new SimpleDateFormat("yyyy.M.dd").format(new Date(time));
        indicatorView.setText(text);
        indicatorView.setGravity(Gravity.CENTER);
        // For example, text measuring 60px gives 60 plus twice the 8dp padding in pixels.
        indicatorWidth = StringUtils.measureTextSafely(indicatorView.getPaint(), text) + INDICATOR_PADDING * 2;
    }

    // Animates the indicator width between the full text width and the track width
    public void updateIndicatorTextVisible(boolean visible, boolean restrictRange) {
        // Repeated calls with the same state neither restart nor cancel the animation.
        if (indicatorVisible == visible) {
            return;
        }
        if (visibilityAnimator != null) {
            visibilityAnimator.cancel();
        }
        indicatorVisible = visible;
        final LayoutParams layoutParams = (LayoutParams) indicatorView.getLayoutParams();
        if (visible) {
            // Both directions start from the current width, so a change that cancels a running
            // animation continues from where it stopped.
            visibilityAnimator = ValueAnimator.ofFloat(layoutParams.width, indicatorWidth);
        } else {
            visibilityAnimator = ValueAnimator.ofFloat(layoutParams.width, trackView.getWidth());
        }
        visibilityAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The width is written back on each frame, which lays the label out again at the
                // new width.
                layoutParams.width = (int) value;
                indicatorView.setLayoutParams(layoutParams);
            }
        });
        visibilityAnimator.setDuration(ANIMATION_DURATION).start();
    }

    public void updateProgress(float progress) {
        // Progress outside 0..1 is dropped, not clamped.
        if (progress < 0 || progress > 1) {
            return;
        }
        // Example: a height of 600 with a 40px label and progress 0.5 moves the label down 280px;
        // progress 1 puts its bottom at the view's bottom.
        indicatorView.setTranslationY((getHeight() - indicatorView.getHeight()) * progress);
    }
}
