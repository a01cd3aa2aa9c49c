/*
 * A RelativeLayout that passes each size change to an optional listener after the normal
 * RelativeLayout handling, giving the new and old width and height. Its only constructor takes an
 * AttributeSet, matching the one used when inflating from XML.
 */
package com.alibaba.android.luffy.biz.account.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener resizeListener;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null) {
            resizeListener.onResize(w, h, oldw, oldh);
        }
    }

    /**
     * Holds one listener: a new call replaces the previous one, and null stops callbacks.
     */
    public void setOnResizeListener(OnResizeListener listener) {
        resizeListener = listener;
    }

}
