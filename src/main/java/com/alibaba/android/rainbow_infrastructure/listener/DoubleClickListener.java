package com.alibaba.android.rainbow_infrastructure.listener;

import android.view.View;

/**
 * Single, double and long click on a media view.
 */
public interface DoubleClickListener {
    void onDoubleClick(View view);

    boolean onLongClick(View view);

    void onSingleClick(View view);
}
