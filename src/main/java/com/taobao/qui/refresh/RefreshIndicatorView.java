/*
 * Draws the indicator used for both the header and the footer. The image fades, grows and turns as
 * the user pulls, spins while refreshing and, when result text is set, gives way to a ripple text
 * that shows it. The base class's completion hook calls showResult only when hasResultInfo is
 * true. showResult posts resumeRunnable, so the hook resumes only after resultDuration
 * milliseconds. resetViews clears the text and restores the image for the next pull.
 */
package com.taobao.qui.refresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.taobao.qui.DensityUtil;
import com.taobao.qui.R;
import com.taobao.qui.cell.CeRippleTextView;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The default pull-to-refresh view with feedback which is displayed after pull-to-refresh
 * completes.
 *
 */
class RefreshIndicatorView extends RefreshViewBase {
    ImageView refreshImage;
    CeRippleTextView rippleText;
    Animation rotateAnimation;
    String resultInfo;
    /**
     * Milliseconds the result text stays before the hook resumes; setResultDuration keeps this 600
     * when given zero or a negative value such as the -1 attribute default.
     */
    private long resultDuration = 600;
    private int refreshHeight;
    private int resultHeight;

    /**
     * Resumes the completion hook held by showResult; onDetachedFromWindow removes it so it cannot
     * fire after the view leaves the window.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCompleteHook.resume();
        }
    };

    public RefreshIndicatorView(Context context, PullToRefreshView refreshView) {
        super(context, refreshView);
        refreshHeight = DensityUtil.dp2px(context, 38.0f);
        resultHeight = DensityUtil.dp2px(context, 38.0f);
    }

    @Override
    void initViews() {
        // Inflated with no parent and then added, so this frame becomes the layout's parent.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.qui_refresh_header, null);
        addView(headerView);
        refreshImage = (ImageView)headerView.findViewById(R.id.image_refresh);
        rippleText = (CeRippleTextView)headerView.findViewById(R.id.ripple_text);
    }

    @Override
    boolean hasResultInfo() {
        return !TextUtils.isEmpty(resultInfo);
    }

    @Override
    void startRefreshAnimation() {
        if (rotateAnimation == null) {
            // Built once and reused: one full turn around the image centre every 1000 ms,
            // repeating until cancel or clearAnimation.
            Animation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setFillAfter(true);
            animation.setDuration(1000);
            rotateAnimation = animation;
        }
        refreshImage.startAnimation(rotateAnimation);
    }

    @Override
    boolean showResult() {
        refreshImage.setVisibility(View.GONE);
        rippleText.setVisibility(View.VISIBLE);
        rippleText.startRipple();
        rippleText.setText(resultInfo);
        rippleText.postDelayed(resumeRunnable, resultDuration);
        // Returning true tells the hook not to resume at once; resumeRunnable resumes it later.
        return true;
    }

    @Override
    void resetViews() {
        // Cleared so the next cycle shows no result unless setResultInfo is called again.
        resultInfo = null;
        refreshImage.setVisibility(View.VISIBLE);
        rippleText.setVisibility(View.GONE);

        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        refreshImage.clearAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        refreshImage.clearAnimation();
        rippleText.removeCallbacks(resumeRunnable);
    }

    @Override
    public void onPositionChange(int status, PtrIndicator indicator) {
        // Capped at 1 so pulling past the refresh point keeps full size and opacity; at 0.5 the
        // alpha is 127 and the scale 0.5.
        float alphaPercent = Math.min(1.0f, indicator.getCurrentPercent());

        refreshImage.setAlpha((int)(alphaPercent * 255));
        refreshImage.setScaleX(alphaPercent);
        refreshImage.setScaleY(alphaPercent);
        // Pull distance in dp, turned -1.5 degrees per dp, so a 20 dp pull gives -30 degrees.
        float rotatePercent = indicator.getCurrentPosY() / DensityUtil.dp2px(getContext(), 1.0f);
        refreshImage.setRotation(rotatePercent * -1.5f);
        invalidate();
    }

    @Override
    public void onRefreshComplete() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        // Swaps to the text early; the hook's later showResult sets its content and starts the
        // ripple.
        if (hasResultInfo()) {
            refreshImage.setVisibility(View.GONE);
            rippleText.setVisibility(View.VISIBLE);
        }
    }

    public void setRefreshDrawable(Drawable drawable) {
        if (drawable != null) {
            refreshImage.setImageDrawable(drawable);
        }
    }

    public void setRefreshHeight(int refreshHeight) {
        // Zero or negative, including the -1 attribute default, leaves the inflated layout height
        // unchanged.
        if (refreshHeight > 0) {
            ViewGroup.LayoutParams lp = refreshImage.getLayoutParams();
            lp.height = refreshHeight;
            this.refreshHeight = refreshHeight;
            refreshImage.setLayoutParams(lp);
        }
    }

    public void setResultBgColor(int bgColor) {
        rippleText.setRippleColor(bgColor);
    }

    public void setResultDuration(int resultDuration) {
        if (resultDuration > 0) {
            this.resultDuration = resultDuration;
        }
    }

    public void setResultHeight(int resultHeight) {
        if (resultHeight > 0) {
            this.resultHeight = resultHeight;
        }
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

}
