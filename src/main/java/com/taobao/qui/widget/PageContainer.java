/*
 * A RelativeLayout that inflates a title bar and a progress bar, styles both from CoPageContainer
 * attributes, and places a caller's content view below the title bar. Progress is set either
 * directly or by a timer. startAutoProgress posts a runnable every 10 ms that maps elapsed time
 * linearly onto 0 to 90; stopAutoProgress cancels it and sets 100, which hides the bar. After
 * enableProgress(false), every setProgress call returns at once, including those from the timer.
 */
package com.taobao.qui.widget;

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

/**
 * 默认页面容器
 */
public class PageContainer extends RelativeLayout {

    CoTitleBar titleBar;
    ProgressBar progressBar;
    boolean progressEnabled = true;

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qui_page_container, this);
        titleBar = (CoTitleBar) this.findViewById(R.id.titlebar);
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);

        // Every attribute falls back to a CoTitleBar default or a sentinel when absent. The array
        // must be recycled once all reads are done.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CoPageContainer);
        String title = typedArray.getString(R.styleable.CoPageContainer_title_text);
        Drawable bgDrawable = typedArray.getDrawable(R.styleable.CoPageContainer_title_background);
        if (bgDrawable != null) {
            titleBar.setBackgroundDrawable(bgDrawable);
        }
        title = typedArray.getString(R.styleable.CoPageContainer_title_text);
        titleBar.setTitle(title);

        final int textColor = typedArray.getColor(R.styleable.CoPageContainer_title_text_color, CoTitleBar.DEFAULT_TITLE_COLOR);
        titleBar.setTitleTextColor(textColor);

        // Defaults to true; the drawable, possibly null when not given, is passed to the title
        // bar.
        final boolean hasBackAction = typedArray.getBoolean(R.styleable.CoPageContainer_back_action,true);
        if (hasBackAction) {
            final Drawable backIcon = typedArray.getDrawable(R.styleable.CoPageContainer_back_action_drawable);
            titleBar.setBackActionDrawable(backIcon);
        }

        final int dividerColor = typedArray.getColor(R.styleable.CoPageContainer_qui_divider_color, CoTitleBar.DEFAULT_DIVIDER_COLOR);
        titleBar.setDividerColor(dividerColor);

        final int actionTextColor = typedArray.getColor(R.styleable.CoPageContainer_action_text_color, CoTitleBar.DEFAULT_ACTION_TEXT_COLOR);
        titleBar.setActionTextColor(actionTextColor);

        final boolean useImmersivePadding = typedArray.getBoolean(R.styleable.CoPageContainer_use_immersive_padding, false);
        if (useImmersivePadding) {
            titleBar.useImmersivePadding();
        }

        // The default -1 keeps the layout's own height. A positive dimension is applied in pixels,
        // truncated to int.
        float progressHeight = typedArray.getDimension(R.styleable.CoPageContainer_progress_height, -1);
        if (progressHeight > 0) {
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            params.height = (int)progressHeight;
            progressBar.setLayoutParams(params);
        }

        Drawable  progressDrawable = typedArray.getDrawable(R.styleable.CoPageContainer_progress_drawable);
        if (progressDrawable != null) {
            progressBar.setProgressDrawable(progressDrawable);
        }

        typedArray.recycle();

    }


    /**
     * Set by startAutoProgress and read by progressRunnable; duration is in milliseconds.
     */
    private long startTime = 0;
    private long duration = 500;

    /**
     * Disabling hides the bar at once; enabling again only lets later setProgress calls show it.
     */
    public void enableProgress(boolean enabled) {
        this.progressEnabled = enabled;
        if(!enabled){
            progressBar.setVisibility(GONE);
        }
    }

    public CoTitleBar getTitleBar() {
        return titleBar;
    }

    public void hideTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(GONE);
        }
    }

    /**
     * Inflated with this as parent only to build layout params, then attached by
     * setContentView(View).
     */
    public void setContentView(int layoutResId) {
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
    }

    public void setProgress(int progress) {
        if (!progressEnabled) {
            return;
        }
        // Visible only strictly between 0 and 100: 45 shows the bar, while 0 or 100 hides it.
        progressBar.setVisibility(progress > 0 && progress < 100 ? VISIBLE : GONE);
        progressBar.setProgress(progress);
        if (progress >= 100) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
            alphaAnimation.setDuration(200);
        }
    }

    public void setProgressBarDrawable(Drawable drawable) {
        if (drawable != null) {
            progressBar.setProgressDrawable(drawable);
        }
    }

    /**
     * Replaces the progress layer with a solid colour clipped horizontally from the left, so the
     * coloured width follows the progress level. This needs a LayerDrawable with an
     * android.R.id.progress layer; any exception is caught and logged.
     */
    public void setProgressColor(int color) {
        try {
            Drawable temp = new ColorDrawable(color);
            Drawable progress = new ClipDrawable(temp, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
            layerDrawable.setDrawableByLayerId(android.R.id.progress, progress);
        } catch (Exception e) {
            Log.e("CoPageContainer", e.getMessage());
        }
    }

    /**
     * Resolves the same attributes from a style resource without an AttributeSet. Unlike the
     * constructor, it leaves the title text alone and changes the back icon only when the style
     * supplies one.
     */
    public void setStyle(int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.CoPageContainer,
            0, defStyleAttr);
        Drawable bgDrawable = typedArray.getDrawable(R.styleable.CoPageContainer_title_background);
        if (bgDrawable != null) {
            titleBar.setBackgroundDrawable(bgDrawable);
        }

        final int textColor = typedArray.getColor(R.styleable.CoPageContainer_title_text_color, CoTitleBar.DEFAULT_TITLE_COLOR);
        titleBar.setTitleTextColor(textColor);

        Drawable backIcon = typedArray.getDrawable(R.styleable.CoPageContainer_back_action_drawable);
        if (backIcon != null) {
            titleBar.setBackActionDrawable(backIcon);
        }

        final int dividerColor = typedArray.getColor(R.styleable.CoPageContainer_qui_divider_color, CoTitleBar.DEFAULT_DIVIDER_COLOR);
        titleBar.setDividerColor(dividerColor);

        final int actionTextColor = typedArray.getColor(R.styleable.CoPageContainer_action_text_color, CoTitleBar.DEFAULT_ACTION_TEXT_COLOR);
        titleBar.setActionTextColor(actionTextColor);

        final boolean useImmersivePadding = typedArray.getBoolean(R.styleable.CoPageContainer_use_immersive_padding, false);
        if (useImmersivePadding) {
            titleBar.useImmersivePadding();
        }

        float progressHeight = typedArray.getDimension(R.styleable.CoPageContainer_progress_height, -1);
        if (progressHeight > 0) {
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            params.height = (int)progressHeight;
            progressBar.setLayoutParams(params);
        }

        Drawable  progressDrawable = typedArray.getDrawable(R.styleable.CoPageContainer_progress_drawable);
        if (progressDrawable != null) {
            progressBar.setProgressDrawable(progressDrawable);
        }

        typedArray.recycle();
    }

    /**
     * duration must be positive because the runnable divides by it. The first tick runs 10 ms
     * after this call.
     */
    public void startAutoProgress(int duration) {
        startTime = System.currentTimeMillis();
        this.duration = duration;
        progressBar.postDelayed(progressRunnable, 10);
    }

    public void stopAutoProgress() {
        progressBar.removeCallbacks(progressRunnable);
        startTime = 0;
        // 100 hides the bar through setProgress, unless progress is disabled.
        setProgress(100);
    }

    /**
     * Inserted at child index 1, after the first child of the inflated layout, and positioned
     * below the title bar.
     */
    public void setContentView(View view) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        params.addRule(BELOW, R.id.titlebar);
        view.setLayoutParams(params);
        addView(view, 1, params);
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Multiplying as long keeps large elapsed times from overflowing int. Example:
            // duration 500 and 250 ms elapsed give 250*90/500 = 45. Rescheduling stops once the
            // value reaches 90, so the bar holds there until stopAutoProgress.
            int progress = (int) ((System.currentTimeMillis() - startTime) * 90l / duration);
            setProgress(progress);
            if (progress < 90) {
                progressBar.postDelayed(progressRunnable, 10);
            }
        }
    };

}
