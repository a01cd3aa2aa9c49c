/*
 * Notifies a listener that a back action was clicked.
 */
package com.alibaba.android.geography.biz.explore;

public interface ClickListener {
    void onBackClick();
}
