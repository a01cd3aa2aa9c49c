/*
 * Pull-to-refresh header for SmartRefreshLayout, built in code from a Lottie animation scrubbed
 * while pulling, a second looping Lottie animation shown during the refresh, and a text toast
 * shown when a refresh finishes with tips set. The layout drives it through the RefreshHeader
 * callbacks: onPullingDown sets the progress, onStartAnimator starts the loop, onFinish hides the
 * animations and returns how long the layout should wait, and onStateChanged to None hides
 * everything. setRefreshTips must be called before onFinish for the toast to appear.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class FeedRefreshHeader extends FrameLayout implements RefreshHeader {

    /**
     * Pixel sizes computed once from dp when the class loads; at 3x density headerSize is 132 px
     * and lottieMargin a third of it, 44 px.
     */
    public static int headerSize = DisplayUtils.dp2px(44f);
    public static int lottieMargin = headerSize / 3;
    public static int lottiePadding = DisplayUtils.dp2px(5f);
    public static int toastMargin = DisplayUtils.dp2px(5f);
    private final static int toastHeight = DisplayUtils.dp2px(44f);
    private LottieAnimationView lottieView;
    private LottieAnimationView refreshLottieView;
    private TextView toastView;
    /**
     * Text for the finish toast; a null or empty value makes onFinish skip the toast, and a value
     * stays in effect for later refreshes until it is replaced.
     */
    private String refreshTips;

    /**
     * Children are added in the order pull animation, refresh animation, toast, so the toast is
     * drawn on top in this FrameLayout.
     */
    public FeedRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetY) {

    }

    /**
     * A headerSize square centred in the header, with a top margin of lottieMargin and a bottom
     * margin of a quarter of it, e.g. 44 px and 11 px at 3x density.
     */
    private void initLottieView() {
        lottieView = new LottieAnimationView(getContext());
        lottieView.setAnimation("feed_refresh_anim.json");

        LayoutParams layoutParams = new LayoutParams(
                headerSize,
                headerSize
        );
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = lottieMargin;
        layoutParams.bottomMargin = lottieMargin / 4;

        lottieView.setLayoutParams(layoutParams);
        addView(lottieView);
    }

    /**
     * Same size and margins as the pull animation so the two overlap exactly; it is inset by
     * padding, loops indefinitely and stays hidden until onStartAnimator.
     */
    private void initRefreshLottieView() {
        refreshLottieView = new LottieAnimationView(getContext());
        refreshLottieView.setAnimation("feed_refresh_anim2.json");

        LayoutParams layoutParams = new LayoutParams(
                headerSize,
                headerSize
        );
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = lottieMargin;
        layoutParams.bottomMargin = lottieMargin / 4;

        refreshLottieView.setLayoutParams(layoutParams);
        refreshLottieView.setPadding(lottiePadding, lottiePadding, lottiePadding, lottiePadding);
        refreshLottieView.setRepeatMode(ValueAnimator.RESTART);
        refreshLottieView.setRepeatCount(ValueAnimator.INFINITE);
        refreshLottieView.setVisibility(INVISIBLE);
        addView(refreshLottieView);
    }

    /**
     * Full width minus the side margins, pinned to the bottom and GONE until a finish with tips.
     */
    private void initToastView() {
        toastView = new TextView(getContext());

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                toastHeight
        );
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.setMargins(toastMargin, 0, toastMargin, 0);
        toastView.setLayoutParams(layoutParams);
        toastView.setBackgroundResource(R.drawable.shape_round_green_border);
        toastView.setVisibility(GONE);
        toastView.setText(R.string.feed_refresh_toast);
        toastView.getPaint().setFakeBoldText(true);
        toastView.setGravity(Gravity.CENTER);

        addView(toastView);
    }

    private void initViews() {
        initLottieView();
        initRefreshLottieView();
        initToastView();
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {

    }

    /**
     * Hides the looping animation at once and the pull animation 300 ms later, and returns the
     * same 300 ms for the refresh layout to wait before it closes the header.
     */
    private int hideRefreshAnimation() {
        refreshLottieView.pauseAnimation();
        refreshLottieView.setVisibility(GONE);
        postDelayed(() -> lottieView.setVisibility(GONE), 300);
        return 300;
    }

    /**
     * Shows the pull animation and hides the toast on every call, then maps the pull fraction to
     * animation progress capped at 0.9, e.g. 0.5 gives 0.5 and 1.4 gives 0.9.
     */
    @Override
    public void onPullingDown(float percent, int offset, int height, int extendHeight) {
        if (lottieView.getVisibility() != VISIBLE) {
            lottieView.setVisibility(VISIBLE);
        }

        if (toastView.getVisibility() != INVISIBLE) {
            toastView.setVisibility(INVISIBLE);
        }

        lottieView.setProgress(Math.min(0.9f, percent));
    }

    /**
     * Hides the pull animation and toast only for a release short of the full height (percent
     * below 1); a release past it keeps the pull animation visible until onStartAnimator.
     */
    @Override
    public void onReleasing(float percent, int offset, int height, int extendHeight) {
        if (percent < 1) {
            lottieView.setVisibility(INVISIBLE);
            toastView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate; //指定为平移
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    /**
     * Returning to None hides all three children so the next pull starts from a blank header;
     * every other state leaves them as they are.
     */
    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
                refreshLottieView.setVisibility(INVISIBLE);
                lottieView.setVisibility(INVISIBLE);
                toastView.setVisibility(INVISIBLE);
            default:
                break;
        }
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
        refreshLottieView.playAnimation();
        refreshLottieView.setVisibility(VISIBLE);
    }

    /**
     * Without tips, delegates to hideRefreshAnimation and returns 300. With tips, hides both
     * animations, scales the toast from 0 to full size over 300 ms, and returns 2000 so the header
     * stays open for two seconds while the toast shows.
     */
    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        if (TextUtils.isEmpty(refreshTips)) {
            return hideRefreshAnimation();
        }

        refreshLottieView.pauseAnimation();
        refreshLottieView.setVisibility(INVISIBLE);
        lottieView.setVisibility(INVISIBLE);

        toastView.setScaleX(0f);
        toastView.setScaleY(0f);
        toastView.setText(refreshTips);
        toastView.setVisibility(VISIBLE);
        toastView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        return 2000;
    }

    public void setRefreshTips(String refreshTips) {
        this.refreshTips = refreshTips;
    }
}
