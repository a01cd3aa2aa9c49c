package com.alibaba.android.geography.biz.explore;

/**
 * 控制上部布局和中间视图的回调
 */
public interface MiddleViewCallback {
    /**
     * 收起上部布局
     */
    void retractUpLayout();

    /**
     * 收起中间视图
     */
    void retractMiddleView();

    /**
     * 弹出中间视图
     */
    void bounceMiddleView();
}
