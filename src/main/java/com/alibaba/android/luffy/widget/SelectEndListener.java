/*
 * Reports the chosen index to DynamicLikeView.notifySelected when its animation ends or is
 * cancelled, so an interrupted fly animation still delivers the selection.
 */
package com.alibaba.android.luffy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SelectEndListener extends AnimatorListenerAdapter {

    final DynamicLikeView view;
    final int index;

    SelectEndListener(DynamicLikeView view, int index) {
        super();
        this.view = view;
        this.index = index;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        view.notifySelected(index);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.notifySelected(index);
    }

}
