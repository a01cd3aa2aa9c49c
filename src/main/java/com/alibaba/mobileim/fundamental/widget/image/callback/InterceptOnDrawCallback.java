package com.alibaba.mobileim.fundamental.widget.image.callback;

import android.graphics.Canvas;

/**
 * A feature that may draw the host itself: true means it drew, and the host's own drawing is
 * skipped.
 */
public interface InterceptOnDrawCallback {

    boolean interceptOnDraw(Canvas canvas);
}
