/*
 * Lays out a page with a title bar, a thin progress bar and a caller-supplied content view. It
 * inflates the frame from a layout, then styles both bars from XML attributes, or later from a
 * style resource through setStyle. setContentView places content below the title bar, and
 * setProgress shows the bar only while progress is strictly between 0 and 100. startAutoProgress
 * drives setProgress from a runnable posted on the progress bar; it climbs toward 90 until
 * stopAutoProgress cancels it and jumps to 100, which hides the bar. enableProgress(false)
 * suppresses all of this.
 */
package com.taobao.qui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taobao.qui.R;
import com.taobao.qui.component.titlebar.CoTitleBar;

public class CoPageContainer extends RelativeLayout {
    CoTitleBar titleBar;
    ProgressBar progressBar;
    boolean enableProgress = true;

    public CoPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this makes the layout's views direct children of the container, so the
        // two lookups below find them by id.
        LayoutInflater.from(context).inflate(R.layout.qui_page_container, this);
        titleBar = (CoTitleBar) findViewById(R.id.titlebar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CoPageContainer);
        String title = ta.getString(R.styleable.CoPageContainer_title_text);
        Drawable titleBg = ta.getDrawable(R.styleable.CoPageContainer_title_background);
        if (titleBg != null) {
            titleBar.setBackgroundDrawable(titleBg);
        }
        String titleStr = ta.getString(R.styleable.CoPageContainer_title_text);
        titleBar.setTitle(titleStr);
        int titleColor = ta.getColor(R.styleable.CoPageContainer_title_text_color, CoTitleBar.DEFAULT_TITLE_COLOR);
        titleBar.setTitleTextColor(titleColor);
        // Defaults to true, so the back drawable is applied unless the attribute turns it off;
        // when the drawable attribute is absent, null is passed.
        boolean showBackAction = ta.getBoolean(R.styleable.CoPageContainer_back_action, true);

        if (showBackAction) {
            Drawable backAction = ta.getDrawable(R.styleable.CoPageContainer_back_action_drawable);
            titleBar.setBackActionDrawable(backAction);
        }
        int dividerColor = ta.getColor(R.styleable.CoPageContainer_qui_divider_color,
                CoTitleBar.DEFAULT_DIVIDER_COLOR);
        titleBar.setDividerColor(dividerColor);
        int textColor=ta.getColor(R.styleable.CoPageContainer_action_text_color,
                CoTitleBar.DEFAULT_ACTION_TEXT_COLOR);
        titleBar.setActionTextColor(textColor);

        boolean usePadding = ta.getBoolean(R.styleable.CoPageContainer_use_immersive_padding, false);
        if (usePadding) {
            titleBar.useImmersivePadding();
        }

        // The -1 default means only a positive dimension overrides the layout height; for example,
        // 3dp at density 2 gives 6.0, stored as 6 px.
        float progressHeight = ta.getDimension(R.styleable.CoPageContainer_progress_height, -1);
        if (progressHeight > 0) {
            ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
            layoutParams.height = (int) progressHeight;
            progressBar.setLayoutParams(layoutParams);
        }
        Drawable progressDrawable = ta.getDrawable(R.styleable.CoPageContainer_progress_drawable);
        if (progressDrawable != null) {
            progressBar.setProgressDrawable(progressDrawable);
        }
        ta.recycle();
    }

    public void hideTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(GONE);
        }
    }

    /**
     * Disabling hides the bar at once and makes setProgress ignore calls. Enabling again does not
     * show the bar; the next setProgress call with a value from 1 to 99 does.
     */
    public void enableProgress(boolean enable) {
        this.enableProgress = enable;
        if (!enableProgress) {
            progressBar.setVisibility(GONE);
        }
    }

    public void setProgressBarDrawable(Drawable drawable) {
        if (drawable != null) {
            progressBar.setProgressDrawable(drawable);
        }
    }

    /**
     * Replaces the progress layer with a solid color clipped horizontally from the left, so the
     * bar's level controls how much of it is drawn. The current progress drawable must be a
     * LayerDrawable with an android.R.id.progress layer; a failed cast is caught and only logged.
     */
    public void setProgressColor(int color) {
        try {
            ColorDrawable colorDrawable = new ColorDrawable(color);
            ClipDrawable barLen1 = new ClipDrawable(colorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            ((LayerDrawable) progressBar.getProgressDrawable()).setDrawableByLayerId(android.R.id.progress, barLen1);
        } catch (Exception e) {
            Log.e("CoPageContainer", e.getMessage());
        }

    }

    public void setContentView(int resid) {
        setContentView(LayoutInflater.from(getContext()).inflate(resid, this, false));
    }

    /**
     * The BELOW rule fills the space under the title bar. The view is inserted at child index 1
     * instead of appended, so children after that index in the inflated layout still draw on top
     * of it.
     */
    public void setContentView(View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.titlebar);
        view.setLayoutParams(layoutParams);
        addView(view, 1, layoutParams);
    }

    /**
     * The bar is visible only for 1 to 99. Values of 0 and of 100 or more leave it GONE; 50 shows
     * it half full. Nothing changes while progress is disabled.
     */
    public void setProgress(int progress) {
        if (enableProgress) {
            progressBar.setVisibility(progress > 0 && progress < 100 ? VISIBLE : GONE);
            progressBar.setProgress(progress);
            if (progress >= 100) {
                final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(200);
            }
        }
    }

    /**
     * Re-reads the constructor's attributes from a style resource (null attrs, resId as the
     * default style), so the look can change after inflation. Unlike the constructor, it leaves
     * the title text alone and keeps the current back drawable when the style has none. Colors
     * fall back to the CoTitleBar defaults, and immersive padding is only ever added, never
     * removed.
     */
    public void setStyle(int resId) {
        TypedArray ta = getContext().obtainStyledAttributes(null, R.styleable.CoPageContainer, 0, resId);
        Drawable titleBg = ta.getDrawable(R.styleable.CoPageContainer_title_background);
        if (titleBg != null) {
            titleBar.setBackgroundDrawable(titleBg);
        }
        int titleColor = ta.getColor(R.styleable.CoPageContainer_title_text_color, CoTitleBar.DEFAULT_TITLE_COLOR);
        titleBar.setTitleTextColor(titleColor);

        Drawable backAction = ta.getDrawable(R.styleable.CoPageContainer_back_action_drawable);
        if (backAction != null) {
            titleBar.setBackActionDrawable(backAction);
        }
        int dividerColor = ta.getColor(R.styleable.CoPageContainer_qui_divider_color, CoTitleBar.DEFAULT_DIVIDER_COLOR);
        titleBar.setDividerColor(dividerColor);
        int textColor=ta.getColor(R.styleable.CoPageContainer_action_text_color,
                CoTitleBar.DEFAULT_ACTION_TEXT_COLOR);
        titleBar.setActionTextColor(textColor);

        boolean usePadding = ta.getBoolean(R.styleable.CoPageContainer_use_immersive_padding, false);
        if (usePadding) {
            titleBar.useImmersivePadding();
        }

        float progressHeight = ta.getDimension(R.styleable.CoPageContainer_progress_height, -1);
        if (progressHeight > 0) {
            ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
            layoutParams.height = (int) progressHeight;
            progressBar.setLayoutParams(layoutParams);
        }
        Drawable progressDrawable = ta.getDrawable(R.styleable.CoPageContainer_progress_drawable);
        if (progressDrawable != null) {
            progressBar.setProgressDrawable(progressDrawable);
        }
        ta.recycle();
    }

    public CoTitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * mStartTime is set by startAutoProgress; mDuration is the number of ms the auto progress
     * takes to reach 90.
     */
    private long mStartTime = 0;
    private long mDuration = 500;

    /**
     * Records the start time and schedules the first tick 10 ms later.
     */
    public void startAutoProgress(final int totalTime) {
        mStartTime = System.currentTimeMillis();
        mDuration = totalTime;
        progressBar.postDelayed(runnable, 10);
    }

    /**
     * Cancels pending ticks, then sets 100, which hides the bar when progress is enabled.
     */
    public void stopAutoProgress() {
        progressBar.removeCallbacks(runnable);
        mStartTime = 0;
        setProgress(100);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Scales elapsed time to 0..90: with totalTime 1000, 500 ms elapsed gives 500*90/1000
            // = 45. The tick reposts every 10 ms until 90 is reached, so the bar holds there until
            // stopAutoProgress.
            int progress = (int) ((System.currentTimeMillis() - mStartTime) * 90 / mDuration);
            setProgress(progress);
            if (progress < 90) {
                progressBar.postDelayed(runnable, 10);
            }
        }
    };
}
