/*
 * Animates a view's height between two values by rewriting its layout-params height on each frame
 * and requesting a new layout. The framework supplies the interpolated time, so the run's curve
 * comes from the animation's interpolator.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class HeightAnimation extends Animation {
    View view;
    int startHeight;
    int endHeight;

    public HeightAnimation(View v, int startHeight, int endHeight) {
        this.view = v;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (view.getHeight() != endHeight) {
            // Linear mix of the two heights, e.g. start 100, end 300, interpolatedTime 0.25 gives
            // 150; frames stop writing once the view's height already equals endHeight.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            LogUtils.info("am", "newHeight " + newHeight);
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework the view's bounds change during the run.
        return true;
    }
}
