package com.alibaba.mobileim.fundamental.widget.onscrollchanged;

import android.view.View;

/**
 * Hears a scroll view's scroll position change.
 */
public interface OnScrollChangedListener {

    void onScrollChanged(View view, int x, int y, int oldX, int oldY);
}
