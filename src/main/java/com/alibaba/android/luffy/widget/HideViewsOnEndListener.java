/*
 * Hides both the loading image and the finished text of a LoadingViewHolder once its collapse
 * animation ends.
 */
package com.alibaba.android.luffy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewsOnEndListener extends AnimatorListenerAdapter {

    final LoadingViewHolder holder;

    HideViewsOnEndListener(LoadingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        holder.loadingImage.setVisibility(View.GONE);
        holder.finishedText.setVisibility(View.GONE);
    }
}
