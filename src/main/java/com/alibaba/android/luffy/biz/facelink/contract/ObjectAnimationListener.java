/*
 * Three-callback contract for an animation's start, end and cancel events.
 */
package com.alibaba.android.luffy.biz.facelink.contract;

public interface ObjectAnimationListener {
    /**
     * 动画开始时调用
     */
    void onAnimationStart();

    /**
     * 动画结束时调用
     */
    void onAnimationEnd();

    /**
     * 动画被取消时调用
     */
    void onAnimationCancel();
}
