/*
 * Two callbacks, onBefore and onNext, that carry no data.
 */
package com.alibaba.android.luffy.r2.listener;

public interface LoadListener {
    void onBefore();
    void onNext();
}
