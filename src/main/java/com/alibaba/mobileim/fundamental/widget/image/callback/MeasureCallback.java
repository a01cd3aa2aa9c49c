package com.alibaba.mobileim.fundamental.widget.image.callback;

/**
 * A feature called before and after its host measures itself.
 */
public interface MeasureCallback {

    void beforeOnMeasure(int widthMeasureSpec, int heightMeasureSpec);

    void afterOnMeasure(int widthMeasureSpec, int heightMeasureSpec);
}
