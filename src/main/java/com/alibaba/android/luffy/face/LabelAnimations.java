/*
 * Static helpers that animate label views in place with ObjectAnimator and AnimatorSet. Each call
 * builds fresh animators against the passed view, starts them at once and keeps no state between
 * calls, so overlapping calls on one view compete for the same properties. Text or images are
 * swapped from start callbacks, so the change appears when the motion begins.
 * starAlphaAndTranslateAnimation hands over to endAlphaAndTranslateAnimation from its end
 * callback, giving a two-phase text swap. showLabelAnimation runs a pop-in followed by a settle
 * bounce.
 */
package com.alibaba.android.luffy.face;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.alibaba.android.luffy.biz.account.model.AvatarStatusBean;
import com.alibaba.android.luffy.facelink.view.AnimationListener;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class LabelAnimations {

    /**
     * Second phase of the text swap. It moves the view up by height from its current translationY
     * while fading alpha from 0 to 1. Because alpha starts at 0, the new text set on start stays
     * hidden until it fades in. After starAlphaAndTranslateAnimation has moved the view down by
     * height, this brings it back: height 40 takes Y from y0+40 to y0.
     */
    public static void endAlphaAndTranslateAnimation(final TextView textView, final String text, int height, long duration) {
        ObjectAnimator translationHideAnimator = ObjectAnimator.ofPropertyValuesHolder(textView,
                PropertyValuesHolder.ofFloat("translationY", textView.getTranslationY(), textView.getTranslationY() - height));
        ObjectAnimator alphaShowAnimator = ObjectAnimator.ofPropertyValuesHolder(textView,
                PropertyValuesHolder.ofFloat("alpha", 0, 1f));
        alphaShowAnimator.setDuration(duration);

        AnimatorSet endAnimatorSet = new AnimatorSet();
        endAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Null or empty text leaves the current text in place, but the fade and the move
                // still run.
                if (textView != null && !TextUtils.isEmpty(text)) {
                    textView.setText(text);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The listener is on the set, so its start callback fires once for both animators, not
        // once per animator.
        endAnimatorSet.playTogether(alphaShowAnimator, translationHideAnimator);
        endAnimatorSet.start();
    }


    /**
     * Makes the view wobble diagonally. X moves left by amplitudeX while Y moves down by
     * amplitudeY, then the motion plays back, repeating without end.
     */
    public static void labelItemShakeAnimation(View view, int amplitudeX, int amplitudeY, long duration) {

        ObjectAnimator propertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationX", view.getTranslationX(), view.getTranslationX() - amplitudeX),
                PropertyValuesHolder.ofFloat("translationY", view.getTranslationY(), view.getTranslationY() + amplitudeY));

        propertyValuesHolder.setDuration(duration);
        // With REVERSE, every other repeat runs from end to start, so the view swings back to its
        // starting offset each cycle instead of jumping there.
        propertyValuesHolder.setRepeatMode(ValueAnimator.REVERSE);
        // The shake stops when the view detaches from its window and starts again when it reattaches.
        propertyValuesHolder.setRepeatCount(ValueAnimator.INFINITE);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(propertyValuesHolder);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The isStarted check stops a reattach from restarting a set that is still
                // running.
                if (!animatorSet.isStarted()) {
                    animatorSet.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animatorSet.cancel();
            }
        });
        animatorSet.start();
    }

    /**
     * Scales both axes from 1 to 1.10 at constant speed and leaves the view enlarged;
     * labelItemZoomOutAnimation is the matching return from 1.10 to 1. Both use fixed start
     * values, so a view already at another scale jumps to that start first.
     */
    public static void labelItemZoomInAnimation(View view, long duration) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1, 1.10f),
                PropertyValuesHolder.ofFloat("scaleY", 1, 1.10f));

        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.start();
    }

    public static void labelItemZoomOutAnimation(View view, long duration) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.10f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.10f, 1f));

        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.start();

    }

    /**
     * Pops a label in over two phases, 2 × duration in total: first a scale from 0 to 1.10, then
     * 1.10 down to 0.90 and settling at 1.00. The view may start hidden, because it is filled and
     * made visible only when the first phase starts.
     */
    public static void showLabelAnimation(final View view, final String text, final AvatarStatusBean avatarStatusBean, long duration) {
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0, 1.10f),
                PropertyValuesHolder.ofFloat("scaleY", 0, 1.10f));

        objectAnimator1.setDuration(duration);
        // The listener is attached to the first animator rather than the set, so its start
        // callback runs when the pop-in phase begins.
        objectAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // A TextView gets text only when text is non-empty, and a SimpleDraweeView gets an
                // avatar URL built from the bean. Other view types, or a TextView with empty text,
                // are only made visible.
                if (view != null && view instanceof TextView && !TextUtils.isEmpty(text)) {
                    ((TextView) view).setText(text);
                } else if (view != null && view instanceof SimpleDraweeView && avatarStatusBean != null) {
                    String blurUrl;
                    // A disclosed avatar loads as a circle at 64dp; otherwise a blurred version of
                    // the same avatar at 64dp is requested.
                    if (avatarStatusBean.isDisclose()) {
                        blurUrl = OssImageUrlBuilder.getCircleAvatarUrl(avatarStatusBean.getAvatar(), DisplayUtils.dp2px(64));
                    } else {
                        blurUrl = OssImageUrlBuilder.getBlurUrl(avatarStatusBean.getAvatar(), DisplayUtils.dp2px(64), 40, 40, true);
                    }
                    ((SimpleDraweeView) view).setImageURI(blurUrl);
                }
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.10f, 0.90f, 1.00f),
                PropertyValuesHolder.ofFloat("scaleY", 1.10f, 0.90f, 1.00f));

        objectAnimator2.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        // after() makes the settle bounce begin only once the pop-in has ended.
        animatorSet.play(objectAnimator2).after(objectAnimator1);
        animatorSet.start();
    }

    /**
     * First phase of a text swap. It shows startText, then moves the view down by height while
     * fading alpha from 1 to 0. When this set ends, endAlphaAndTranslateAnimation fades endText in
     * while moving back up, so the view finishes where it began: y0 to y0+height to y0.
     */
    public static void starAlphaAndTranslateAnimation(final TextView view, final String startText, final String endText, final int height, final long duration) {
        ObjectAnimator translationShowAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationY", view.getTranslationY(), view.getTranslationY() + height));
        ObjectAnimator alphaHideAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0));
        alphaHideAnimator.setDuration(duration);

        AnimatorSet startAnimatorSet = new AnimatorSet();
        startAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (view != null && !TextUtils.isEmpty(startText)) {
                    view.setText(startText);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // AnimatorSet also calls onAnimationEnd after a cancel, so cancelling the first
                // phase still starts the second.
                endAlphaAndTranslateAnimation(view, endText, height, duration);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        startAnimatorSet.playTogether(alphaHideAnimator, translationShowAnimator);
        startAnimatorSet.start();
    }

    /**
     * Fades alpha from 1 to 0 without changing visibility, so the invisible view still takes
     * layout space and receives touches. textAlphaShowAnimation is the reverse, from 0 to 1.
     */
    public static void textAlphaHideAnimation(View targetView, long duration) {
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView,
                PropertyValuesHolder.ofFloat("alpha", 1, 0));
        alphaObjectAnimator.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaObjectAnimator);
        animatorSet.start();
    }


    public static void textAlphaShowAnimation(View targetView, long duration) {
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView,
                PropertyValuesHolder.ofFloat("alpha", 0, 1));
        alphaObjectAnimator.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaObjectAnimator);
        animatorSet.start();
    }

    /**
     * Same fade-out as textAlphaHideAnimation, but it passes the set's start, end and cancel
     * callbacks on to listener, which may be null. A cancel reaches the listener as
     * onAnimationCancel followed by onAnimationEnd, since AnimatorSet reports both.
     */
    public static void viewAlphaHideAnimation(View targetView, long duration, final AnimationListener listener) {
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView,
                PropertyValuesHolder.ofFloat("alpha", 1, 0));
        alphaObjectAnimator.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null) {
                    listener.onAnimationStart();
                }

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (listener != null) {
                    listener.onAnimationCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet.play(alphaObjectAnimator);
        animatorSet.start();
    }
}
