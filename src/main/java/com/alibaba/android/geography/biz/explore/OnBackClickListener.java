/*
 * Callback interface with one no-argument method for reporting a back click.
 */
package com.alibaba.android.geography.biz.explore;

public interface OnBackClickListener {
    void onBackClick();
}
