package com.alibaba.android.luffy.biz.account.ui;

import android.view.View;

import com.alibaba.android.luffy.facelink.view.AnimationListener;

/**
 * Only the end of the face-link animation matters here; start and cancel do nothing.
 */
class FaceLinkAnimationListener implements AnimationListener {

    final FaceLinkGuideActivity activity;

    FaceLinkAnimationListener(FaceLinkGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd() {
        // The next controls are hidden and the floating animation is stopped before the layouts
        // move back. Navigation starts after that.
        activity.nextButton.setVisibility(View.GONE);
        activity.nextTip.setVisibility(View.GONE);
        if (activity.floatAnimatorSet != null) {
            activity.floatAnimatorSet.cancel();
        }

        activity.playLayoutResetAnimation();

        activity.playLayoutDismissAnimation();
    }

    @Override
    public void onAnimationCancel() {

    }
}
