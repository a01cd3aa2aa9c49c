/*
 * Changes a view's layout height step by step as the Animation runs, writing each value back
 * through setLayoutParams.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from one value to another (the camera's top and bottom masks).
 */
public class SlideAnimation extends Animation {
    private final View view;
    private final int fromHeight;
    private final int toHeight;

    public SlideAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Linear in the interpolated time and truncated to int: from 300 to 100, time 0.5 gives
        // 200.
        params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the view's size changes during the animation.
        return true;
    }
}
