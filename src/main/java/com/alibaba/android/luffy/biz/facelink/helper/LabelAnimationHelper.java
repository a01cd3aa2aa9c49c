/*
 * Static helpers that build and start property animations on a view: a 10% scale-up and scale-down
 * pair, a pop-in followed by an endless small shake, fade-in and fade-out, and a fade-out that
 * reports to an ObjectAnimationListener. Apart from labelItemShakeAnimation, which hands off to
 * LabelAnimations, each helper creates its own AnimatorSet and starts it at once. All return void,
 * so the caller gets no animator to stop later.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alibaba.android.luffy.biz.facelink.contract.ObjectAnimationListener;
import com.alibaba.android.luffy.face.LabelAnimations;

public class LabelAnimationHelper {

    /**
     * Scales linearly from 1.0 to 1.1; labelItemZoomOutAnimation plays the same change in reverse.
     * Start values are fixed, so a view already at another scale jumps to 1.0 first.
     */
    public static void labelItemZoomInAnimation(View view, long duartion) {
        ObjectAnimator animScaleX = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f));
        animScaleX.setInterpolator(new LinearInterpolator());
        animScaleX.setDuration(duartion);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animScaleX);
        animSet.start();
    }

    public static void labelItemZoomOutAnimation(View view, long duartion) {

        ObjectAnimator animScaleX = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.0f));
        animScaleX.setInterpolator(new LinearInterpolator());
        animScaleX.setDuration(duartion);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animScaleX);
        animSet.start();
    }

    /**
     * duartion times the pop-in from scale 0 to 1; duration times each leg of the shake. The view
     * is made visible when the pop-in starts, so it may begin hidden. The listener hears only the
     * pop-in's end. Because the shake repeats forever, the set itself never ends.
     */
    public static void showLabelAnimation(final View view, long duartion, long duration, final ObjectAnimationListener listener) {
        ObjectAnimator animScaleXIn = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f));
        animScaleXIn.setDuration(duartion);
        animScaleXIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Offset in pixels, since translation values are pixels. The shake goes from the view's
        // translation at call time to 4 px left and 4 px down, then back.
        final int OFFSET_DISTANCE = 4;
        ObjectAnimator animShakeLoop = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationX", view.getTranslationX(), view.getTranslationX() - OFFSET_DISTANCE),
                PropertyValuesHolder.ofFloat("translationY", view.getTranslationY(), view.getTranslationY() + OFFSET_DISTANCE));
        animShakeLoop.setDuration(duration);
        animShakeLoop.setRepeatMode(ValueAnimator.REVERSE);
        animShakeLoop.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animSet = new AnimatorSet();
        // after() holds the shake back until the pop-in has finished.
        animSet.play(animShakeLoop).after(animScaleXIn);
        animSet.start();
    }

    public static void labelItemShakeAnimation(View view, int offsetX, int offsetY, long duration) {
        // The same shake as the face screens', which stops on detach and starts again on reattach.
        LabelAnimations.labelItemShakeAnimation(view, offsetX, offsetY, duration);
    }

    /**
     * Starts from alpha 0 whatever the current alpha is; visibility is not changed.
     */
    public static void textAlphaShowAnimation(View view, long duration) {
        ObjectAnimator animAlpha = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        animAlpha.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animAlpha);
        animatorSet.start();
    }

    /**
     * Fades to alpha 0 but leaves the view visible and still in layout.
     */
    public static void textAlphaHideAnimation(View view, long duration) {
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
        anim.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(anim);
        animatorSet.start();
    }

    /**
     * The listener is attached to the set. On Android, cancelling an animator calls
     * onAnimationCancel and then onAnimationEnd, so a cancelled fade reports both. Visibility is
     * never changed, so the view stays at alpha 0 once the fade ends.
     */
    public static void viewAlphaHideAnimation(View view, long duration, final ObjectAnimationListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f));
        anim.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) {
                    listener.onAnimationCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.play(anim);
        animatorSet.start();
    }
}
