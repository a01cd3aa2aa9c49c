/*
 * Two-step dialog callback, invoked before and on moving next.
 */
package com.alibaba.android.luffy.biz.facelink.listener;

public interface DialogListener {
    void onBefore();
    void onNext();
}
