/*
 * Draws one refresh area: an image that follows the pull and spins while refreshing, and a ripple
 * text line that shows a result afterwards. When a refresh completes, AbsRefreshView's hook asks
 * needShowResult(); if text is stored, performShowResult() shows it and posts delayCompleteTask,
 * which resumes the hook after RESULT_SHOW_TIME, so the frame closes only then. resetView()
 * returns to the image state and drops the text.
 */
package com.taobao.qui.component.refresh;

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

import com.taobao.qui.R;
import com.taobao.qui.DensityUtil;
import com.taobao.qui.cell.CeRippleTextView;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 默认区域UI
 */
class DefaultView extends AbsRefreshView {

    /**
     * Milliseconds the result stays up before resume(); only positive values from
     * setResultDuration replace 600.
     */
    private long RESULT_SHOW_TIME = 600;

    private int NORMAL_HEIGHT;// 正常高度
    private int RESULT_HEIGHT; // 结果区域的高度


    ImageView refreshImageView;
    CeRippleTextView resultTextView;
    String resultInfo; //result info
    Animation refreshAnimation;

    /**
     * Posted on resultTextView, so the removeCallbacks on that same view in onDetachedFromWindow
     * cancels it.
     */
    private Runnable delayCompleteTask = new Runnable() {

        @Override
        public void run() {
            completeHandler.resume();
        }
    };

    @Override
    void initView() {
        // Runs from AbsRefreshView's constructor, before this class's field initializers; the view
        // fields set here have no initializers, so their values survive. Inflating with a null
        // parent drops the root's layout_ attributes, and addView gives default FrameLayout params
        // instead.
        View container = LayoutInflater.from(getContext()).inflate(
                R.layout.qui_refresh_header, null);
        this.addView(container);
        refreshImageView = (ImageView) container.findViewById(R.id.image_refresh);
        resultTextView = (CeRippleTextView) container.findViewById(R.id.ripple_text);
    }

    @Override
    void performRefresh() {
        // Built once and reused: a linear full turn every 1000 ms around the image centre,
        // repeating until cancelled.
        if (refreshAnimation == null) {
            Animation animation = new RotateAnimation(
                    0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setFillAfter(true);
            animation.setDuration(1000);
            refreshAnimation = animation;
        }

        refreshImageView.startAnimation(refreshAnimation);
    }

    @Override
    boolean performShowResult() {
        // Always returns true, so the hook never resumes directly after showing text; resume()
        // waits for delayCompleteTask.
        refreshImageView.setVisibility(GONE);
        resultTextView.setVisibility(VISIBLE);
        resultTextView.startRipple();
        resultTextView.setText(resultInfo);
        resultTextView.postDelayed(delayCompleteTask,
                RESULT_SHOW_TIME);
        return true;
    }

    @Override
    void resetView() {
        resultInfo = null;
        refreshImageView.setVisibility(VISIBLE);
        resultTextView.setVisibility(GONE);
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        refreshImageView.clearAnimation();
    }

    @Override
    boolean needShowResult() {
        // Null and empty text both mean no result, so the hook resumes at once.
        return !TextUtils.isEmpty(resultInfo);
    }

    @Override
    public void onRefreshComplete() {
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        if (needShowResult()) {
            refreshImageView.setVisibility(GONE);
            resultTextView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPositionChange(int status, PtrIndicator indicator) {
        // The pull percent is capped at 1; at 0.5 the image gets alpha 127 and half scale, and
        // past a full pull it stays opaque at full size.
        float rate = Math.min(1.0f, indicator.getCurrentPercent());
        refreshImageView.setAlpha((int) (rate * 255));
        refreshImageView.setScaleX(rate);
        refreshImageView.setScaleY(rate);
        int denity = DensityUtil.dp2px(getContext(), 1.0f);
        // getCurrentPosY() divided by the pixel size of 1dp, then -1.5 degrees per unit. For example, getCurrentPosY() 90
        // with 3 px per dp gives 30 and -45 degrees.
        float dpHeight = indicator.getCurrentPosY() / denity;
        // dpHeight comes from integer division before widening, so 92 px at 3 px per dp also gives
        // 30 and -45 degrees.
        float rotation = dpHeight * -1.5f;
        refreshImageView.setRotation(rotation);
        invalidate();
    }

    public DefaultView(Context context, CoPullToRefreshView pullToRefreshView) {
        super(context, pullToRefreshView);
        // Both heights start at 38dp; CoPullToRefreshView then passes XML values, and only
        // positive ones replace these.
        NORMAL_HEIGHT = DensityUtil.dp2px(context, 38.0f);
        RESULT_HEIGHT = DensityUtil.dp2px(context, 38.0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        refreshImageView.clearAnimation();
        // A pending delayed completion is dropped on detach, so resume() is not called for a result
        // still on screen.
        resultTextView.removeCallbacks(delayCompleteTask);
    }

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

    /**
     * A null drawable keeps the image from the inflated layout.
     */
    public void setRefreshDrawable(Drawable drawable) {
        if (drawable != null) {
            refreshImageView.setImageDrawable(drawable);
        }
    }

    /**
     * 设置刷新区域高度
     *
     * @param height
     */
    public void setRefreshHeight(int height) {
        // Zero and negative heights, including the -1 default from XML, leave the inflated image
        // height as it is.
        if (height > 0) {
            ViewGroup.LayoutParams layoutParams = refreshImageView.getLayoutParams();
            layoutParams.height = height;
            NORMAL_HEIGHT = height;
            refreshImageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置结果区域高度
     *
     * @param resultHeight
     */
    public void setResultHeight(int resultHeight) {
        if (resultHeight > 0) {
            RESULT_HEIGHT = resultHeight;
        }
    }

    /**
     * 设置结果区域背景色
     *
     * @param color
     */
    public void setResultBgColor(int color) {
        resultTextView.setRippleColor(color);
    }

    /**
     * 设置结果区域停留展示时间，默认600毫秒
     *
     * @param duration
     */
    public void setResultDuration(int duration) {
        if (duration > 0) {
            RESULT_SHOW_TIME = duration;
        }
    }
}
