/*
 * Forwards every touch it receives to the client view when one is set, and falls back to normal
 * FrameLayout handling otherwise.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class TouchDelegateView extends FrameLayout {
    public TouchDelegateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    View client;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asks the parent chain not to intercept, so the rest of the gesture keeps arriving here.
        getParent().requestDisallowInterceptTouchEvent(true);
        return null != client ? client.dispatchTouchEvent(event) : super.onTouchEvent(event);
    }

    public void setClient(View client) {
        this.client = client;
    }
}
