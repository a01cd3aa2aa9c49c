/*
 * Starts and stops frame animations on an ImageView's drawable and fades views in with an
 * AlphaAnimation. showView and showViewWithAnimation make a view visible, fading it from
 * transparent to opaque on Honeycomb and later. They pass the end event on to an optional
 * listener. startFrameAnimation returns the summed frame time, which tells callers when a single
 * run of the frames ends.
 */
package com.alibaba.security.biometrics.build;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 动画工具类
 */
public class ViewAnimationUtil {

    /**
     * 获取帧动画的时长
     */
    public static int getTotalDuration(AnimationDrawable animationDrawable) {
        int total = 0;
        if (animationDrawable != null) {
            // Adds up each frame's duration once. For example, 10 frames of 50 ms give 500, even
            // if the animation loops.
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                total += animationDrawable.getDuration(i);
            }
        }
        return total;
    }
    
    /**
     * 开始动画
     *
     * @param imageView 执行帧的imageView
     * @return 动画的总时长-ms
     */
    public static int startFrameAnimation(ImageView imageView) {
        // Returns -1 when there is no view, no drawable, or the drawable is not an
        // AnimationDrawable, so this case can be told apart from a zero-frame animation, which
        // returns 0.
        if (imageView != null && imageView.getDrawable() != null) {
            if ((imageView.getDrawable() instanceof AnimationDrawable)) {
                ((AnimationDrawable) imageView.getDrawable()).start();
                return getTotalDuration((AnimationDrawable) imageView.getDrawable());
            }
        }
        return -1;
    }

    /**
     * 开始透明度动画
     */
    public static void startAlphaAnimation(final View view, float from, float to, int duration,
                                           Animation.AnimationListener lis) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        // Keeps the start alpha applied before the animation begins and holds the end alpha after
        // it finishes.
        alphaAnimation.setFillBefore(true);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setAnimationListener(lis);
        view.startAnimation(alphaAnimation);
    }
    
    /**
     * 渐显view
     */
    public static void showView(View view, int duration) {
        showViewWithAnimation(view, duration, null);
    }
    
    public static void showViewWithAnimation(final View view, final int duration,
                                             final Animation.AnimationListener lis) {
        try {
            if (view == null) {
                return;
            }
            // Before Honeycomb the view is shown at once with no fade, and the listener gets
            // onAnimationEnd with a null Animation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(1f);
                if (null != lis) {
                    lis.onAnimationEnd(null);
                }
            } else {
                startAlphaAnimation(view, 0f, 1f, duration,
                        new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {
                                // The view is made visible as the fade starts, so the fade can be
                                // seen.
                                view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // After the fade the view is left visible and fully opaque, and
                                // its animation is cleared. This keeps its final look without
                                // relying on the filled-after animation.
                                view.setVisibility(View.VISIBLE);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    view.setAlpha(1f);
                                }
                                view.clearAnimation();
                                if (null != lis) {
                                    lis.onAnimationEnd(arg0);
                                }
                            }
                        });
            }
        } catch (Throwable e) {
            // Any throwable is printed and swallowed, so the listener may not be called when
            // something fails.
            e.printStackTrace();
        }
    }

    /**
     * 停止帧动画
     *
     * @param imageView 执行帧的imageView
     */
    public static void stopFrameAnimation(ImageView imageView) {
        if (imageView == null || imageView.getDrawable() == null) {
            return;
        }
        // Drawables that are not frame animations are ignored.
        if ((imageView.getDrawable() instanceof AnimationDrawable)) {
            ((AnimationDrawable) imageView.getDrawable()).stop();
        }
    }
}
