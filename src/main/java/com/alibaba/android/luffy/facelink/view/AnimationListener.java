/*
 * Three callbacks for an animation's start, its normal end, and its cancellation.
 */
package com.alibaba.android.luffy.facelink.view;

public interface AnimationListener {

    void onAnimationStart();

    void onAnimationEnd();

    void onAnimationCancel();
}
