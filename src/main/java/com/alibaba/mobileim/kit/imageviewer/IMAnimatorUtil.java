package com.alibaba.mobileim.kit.imageviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slides the picture viewer's title bar (from the top) and bottom bar (from the bottom) in and out.
 */
public class IMAnimatorUtil {

    private static final long DURATION = 300;

    public Animator getDefaultUpInAnimator(View view) {
        return slide(view, -height(view), 0);
    }

    public Animator getDefaultUpOutAnimator(View view) {
        return slide(view, 0, -height(view));
    }

    public Animator getDefaultBottomInAnimator(View view) {
        return slide(view, height(view), 0);
    }

    public Animator getDefaultBottomOutAnimator(View view) {
        return slide(view, 0, height(view));
    }

    /** Shows the view and runs the animator on it. */
    public void showLayout(View view, Animator animator) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        animator.start();
    }

    /** Runs the animator on the view and then hides it. */
    public void hideLayout(final View view, Animator animator) {
        if (view == null) {
            return;
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setTranslationY(0);
            }
        });
        animator.start();
    }

    private static float height(View view) {
        return view == null ? 0 : view.getHeight();
    }

    private static Animator slide(View view, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        animator.setDuration(DURATION);
        return animator;
    }
}
