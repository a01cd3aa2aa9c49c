/*
 * Callbacks for a view being attached to or detached from its window.
 */
package com.alibaba.android.rainbow_infrastructure.listener;

public interface WindowListener {
    void onAttachedToWindow();

    void onDetachedFromWindow();
}
