/*
 * Vertical scroll view that forwards each scroll-position change to one optional listener, after
 * the base class has handled it.
 */
package com.alibaba.mobileim.fundamental.widget.onscrollchanged;

import android.content.Context;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll changes to an OnScrollChangedListener.
 */
public class OnScrollChangedScrollView extends ScrollView {

    /**
     * Holds only one listener; setting a new one replaces the old.
     */
    private OnScrollChangedListener listener;
    public OnScrollChangedScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
    	super.onScrollChanged(x, y, oldX, oldY);
        // A null listener skips notification.
        if (listener != null) {
			listener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
    
    
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
    	this.listener = listener;
	}


}
