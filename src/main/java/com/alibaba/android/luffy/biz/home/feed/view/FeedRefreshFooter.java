/*
 * SmartRefreshLayout footer that shows a centered 20dp ImageView holding a grey ProgressDrawable.
 * The layout calls onStartAnimator when loading begins, which starts the spinner, and onFinish
 * when it ends, which stops it and asks for a 300 ms delay. The disabled flag suppresses both
 * steps, and the footer translates with the content. Most of the other callbacks do nothing.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

/**
 * 自定义RefreshFooter
 */

public class FeedRefreshFooter extends FrameLayout implements RefreshFooter {

    /**
     * When this is null, the start and finish callbacks fall back to rotating the ImageView
     * instead.
     */
    protected ProgressDrawable progressDrawable;
    /**
     * While true, the footer is not shown or animated, and onFinish returns 0 so no finishing
     * delay is requested.
     */
    protected boolean disabled = false;
    private ImageView iconView;

    public FeedRefreshFooter(Context context) {
        this(context, null);
    }

    public FeedRefreshFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedRefreshFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        int size = SystemUtils.dp2px(context, 20);
        FrameLayout.LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.CENTER;

        iconView = new ImageView(context);

        // The linear interpolator keeps the fallback rotation at a constant speed.
        iconView.animate().setInterpolator(new LinearInterpolator());
        iconView.setLayoutParams(params);
        addView(iconView);

        progressDrawable = new ProgressDrawable();
        // Opaque ARGB grey.
        progressDrawable.setColor(0xff666666);

        iconView.setImageDrawable(progressDrawable);
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onPullReleasing(float percent, int offset, int footerHeight, int extendHeight) {

    }

    @Override
    public void onPullingUp(float percent, int offset, int footerHeight, int extendHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int footerHeight, int extendHeight) {
        if (!disabled) {
            iconView.setVisibility(VISIBLE);
            if (progressDrawable != null) {
                progressDrawable.start();
            } else {
                // 36000 degrees over 100000 ms is one turn every 10 seconds, 100 turns in all,
                // which stands in for an endless spin.
                iconView.animate().rotation(36000f).setDuration(100000);
            }
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (!disabled) {
            if (progressDrawable != null) {
                progressDrawable.stop();
            } else {
                // It turns back to 0 over 300 ms, the same time returned below.
                iconView.animate().rotation(0).setDuration(300);
            }
            return 300;
        }
        return 0;
    }

    @Override
    public boolean setLoadmoreFinished(boolean finished) {
        // Returns false whatever the argument, so the footer keeps no "all loaded" state.
        return false;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate style moves the footer along with the content instead of keeping it fixed
        // behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }
}
