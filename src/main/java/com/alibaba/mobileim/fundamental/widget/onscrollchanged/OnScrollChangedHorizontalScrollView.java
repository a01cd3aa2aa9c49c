/*
 * Horizontal scroll view that forwards each scroll-position change to one optional listener, after
 * the base class has handled it.
 */
package com.alibaba.mobileim.fundamental.widget.onscrollchanged;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports scroll changes to an OnScrollChangedListener.
 */
public class OnScrollChangedHorizontalScrollView extends HorizontalScrollView {

    /**
     * Holds only one listener; each call to the setter replaces the previous one.
     */
    private OnScrollChangedListener listener;
    public OnScrollChangedHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
    	super.onScrollChanged(x, y, oldX, oldY);
        // Until a listener is set, or after null is set, notification is skipped.
        if (listener != null) {
        	listener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
    
    
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
    	this.listener = listener;
	}


}
