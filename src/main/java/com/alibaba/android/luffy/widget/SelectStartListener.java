/*
 * When the fly animation starts, swaps the chooser for the mood image: it shows moodImage with the
 * drawable for the chosen index and hides the show zone and hint text.
 */
package com.alibaba.android.luffy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class SelectStartListener extends AnimatorListenerAdapter {

    final DynamicLikeView view;
    final int index;

    SelectStartListener(DynamicLikeView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        view.moodImage.setVisibility(View.VISIBLE);
        view.showZone.setVisibility(View.GONE);
        view.hintText.setVisibility(View.GONE);
        view.moodImage.setImageResource(view.likeIcons[index]);
    }

}
