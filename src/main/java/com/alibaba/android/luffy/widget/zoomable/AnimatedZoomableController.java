/*
 * Makes zoomToPoint animatable. With animate set, it runs the parent's calculation once to get the
 * end matrix, then puts back the start matrix and tweens all nine values over DURATION_MS, calling
 * onFrame after each frame. A new zoom or a reset cancels any tween still running.
 */
package com.alibaba.android.luffy.widget.zoomable;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * A zoom controller whose zoomToPoint can move there in an animation.
 */
public class AnimatedZoomableController extends ZoomableController {
    private static final long DURATION_MS = 250L;
    private ValueAnimator animator;
    private Runnable onFrame;

    public static AnimatedZoomableController newInstance() {
        return new AnimatedZoomableController();
    }

    /**
     * Run after each animation frame, so the view can redraw.
     */
    public void setOnFrame(Runnable onFrame) {
        this.onFrame = onFrame;
    }

    @Override
    public void zoomToPoint(float scale, PointF imagePoint, boolean animate) {
        // Cancels first so two animators never write the transform at once; the new tween starts
        // wherever the cancelled one stopped.
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            super.zoomToPoint(scale, imagePoint, false);
            return;
        }
        // The start is copied before super changes the transform and the end after it; then the
        // transform is put back to the start so the first frame begins there.
        final Matrix start = new Matrix(transform);
        super.zoomToPoint(scale, imagePoint, false);
        final Matrix end = new Matrix(transform);
        final float[] a = new float[9];
        final float[] b = new float[9];
        start.getValues(a);
        end.getValues(b);
        transform.set(start);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION_MS);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            float[] v = new float[9];
            for (int i = 0; i < 9; i++) {
                // Each matrix entry is interpolated on its own: a scale entry going from 1 to 2 is
                // 1.5 at f = 0.5.
                v[i] = a[i] + (b[i] - a[i]) * f;
            }
            transform.setValues(v);
            if (onFrame != null) {
                onFrame.run();
            }
        });
        animator.start();
    }

    @Override
    public void reset() {
        // Cancelling before super.reset stops a running tween from writing over the reset
        // transform.
        if (animator != null) {
            animator.cancel();
        }
        super.reset();
    }
}
