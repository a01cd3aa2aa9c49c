/*
 * List footer that shows a spinner while loading, a finished text once complete, or an empty
 * spacer otherwise. onBindViewHolder compares the new complete flag with the last one: on first
 * completion it waits 1500 ms, then animates the footer height down to 0 and hides both views; if
 * complete is later cleared it cancels that and restores the saved height.
 */
package com.alibaba.android.luffy.widget;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.graphics.LoadingDrawable;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    /**
     * The complete flag from the previous bind, used to detect the moment of change in either
     * direction.
     */
    private boolean lastFinished = false;
    private boolean showLoadMore = true;
    private Runnable pendingCollapse;
    private ValueAnimator collapseAnimator;
    /**
     * Layout height saved when the collapse was scheduled and restored if loading resumes.
     */
    private int heightBeforeCollapse;
    ImageView loadingImage;
    TextView finishedText;
    private final LoadingDrawable loadingDrawable;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        loadingImage = itemView.findViewById(R.id.loading);
        finishedText = itemView.findViewById(R.id.loading_finished);
        loadingDrawable = new LoadingDrawable();
        loadingImage.setImageDrawable(loadingDrawable);
    }

    public static LoadingViewHolder newInstance(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading,
                parent, false);
        LoadingViewHolder holder = new LoadingViewHolder(itemView);
        return holder;
    }

    public void onBindViewHolder(boolean loading, boolean complete) {
        // Leaving the complete state: stop the delayed or running collapse before the height is
        // restored, or it would shrink the footer again.
        if (!complete && lastFinished) {
            if (pendingCollapse != null) {
                itemView.removeCallbacks(pendingCollapse);
                pendingCollapse = null;
            }
            if (collapseAnimator != null) {
                collapseAnimator.cancel();
                collapseAnimator = null;
            }
            ViewGroup.LayoutParams restoreParams = itemView.getLayoutParams();
            restoreParams.height = heightBeforeCollapse;
            itemView.setLayoutParams(restoreParams);
        }
        if (complete) {
            loadingImage.setVisibility(View.GONE);
            finishedText.setVisibility(View.VISIBLE);
            loadingDrawable.stop();
        } else if (loading) {
            loadingImage.setVisibility(View.VISIBLE);
            finishedText.setVisibility(View.GONE);
            loadingDrawable.start();
        } else {
            loadingImage.setVisibility(View.INVISIBLE);
            finishedText.setVisibility(View.GONE);
            loadingDrawable.stop();
            //根据是否展示loading，设定不同的高度。
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // The height is set only in this idle branch: 60dp leaves room for the spinner, and
            // 5dp is a thin spacer when load-more is hidden.
            if (showLoadMore) {
                params.height = DisplayUtils.dp2px(60.0f);
            } else {
                params.height = DisplayUtils.dp2px(5.0f);
            }
            itemView.setLayoutParams(params);
        }
        // Scheduled only on the change to complete, so binding complete again does not start a
        // second collapse.
        if (complete && !lastFinished) {
            heightBeforeCollapse = itemView.getLayoutParams().height;
            pendingCollapse = () -> {
                final ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // Animates from the current drawn height, not the layout value, so it works when
                // the layout height is a match or wrap constant.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(itemView.getHeight(), 0);
                valueAnimator.addUpdateListener(animation -> {
                    params.height = (int) animation.getAnimatedValue();
                    itemView.setLayoutParams(params);
                });
                valueAnimator.addListener(new HideViewsOnEndListener(LoadingViewHolder.this));
                collapseAnimator = valueAnimator;
                valueAnimator.start();
            };
            itemView.postDelayed(pendingCollapse, 1500);
        }
        lastFinished = complete;
    }

    public void showLoadMoreView(boolean isShow) {
        showLoadMore = isShow;
    }
}
