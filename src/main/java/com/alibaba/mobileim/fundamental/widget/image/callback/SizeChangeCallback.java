package com.alibaba.mobileim.fundamental.widget.image.callback;

/**
 * A feature called before and after its host's size changes.
 */
public interface SizeChangeCallback {

    void beforeOnSizeChanged(int w, int h, int oldw, int oldh);

    void afterOnSizeChanged(int w, int h, int oldw, int oldh);
}
