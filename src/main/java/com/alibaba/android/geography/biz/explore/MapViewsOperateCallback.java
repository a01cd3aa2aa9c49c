/*
 * Callback through which map view layouts are bounced out or retracted.
 */
package com.alibaba.android.geography.biz.explore;

public interface MapViewsOperateCallback {

    void bounceMiddleView();
    void retractUpLayout();
    void retractMiddleView();
}
