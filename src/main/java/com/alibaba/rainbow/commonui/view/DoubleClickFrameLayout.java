/*
 * FrameLayout that sends all of its own touch events through a GestureDetector and reports
 * confirmed single taps and double taps to a GestureClickListener. With no listener set, both
 * callbacks fall back to the detector's default handling.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class DoubleClickFrameLayout extends FrameLayout {

    private final GestureDetector gestureDetector;

    //  声明一个点击事件监听器变量
    private GestureClickListener clickListener;

    public DoubleClickFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Instance field initializers run before this constructor body, so gestureListener is
        // already set when the detector is created.
        gestureDetector = new GestureDetector(context, gestureListener);
    }


    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event lets onTouchEvent claim the gesture, so the rest of
            // its events reach the detector.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (null != clickListener) {
                clickListener.onDoubleClick(DoubleClickFrameLayout.this);
                return true;
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (null != clickListener) {
                clickListener.onSingleClick(DoubleClickFrameLayout.this);
                return true;
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    //  点击事件监听器的set方法

    public void setDoubleClickListener(GestureClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
