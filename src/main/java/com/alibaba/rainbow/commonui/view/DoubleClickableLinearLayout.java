/*
 * A linear layout that reports single and double taps on itself to one listener. Every touch event
 * goes to a gesture detector, whose callbacks call onSingleClick or onDoubleClick on the listener.
 * A single tap is reported only once the detector has ruled out a second tap.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class DoubleClickableLinearLayout extends LinearLayout {

    private GestureClickListener doubleClickListener;
    /**
     * Initialized as a field so that it already exists when the constructor builds the detector
     * from it.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event makes the detector return true for it. This view
                    // then keeps receiving the rest of the gesture, so the tap callbacks can fire.
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // With no listener set, both tap callbacks fall back to the base listener's
                    // result instead of consuming the tap.
                    if (doubleClickListener != null) {
                        doubleClickListener.onDoubleClick(DoubleClickableLinearLayout.this);
                        return true;
                    }
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (doubleClickListener != null) {
                        doubleClickListener.onSingleClick(DoubleClickableLinearLayout.this);
                        return true;
                    }
                    return super.onSingleTapConfirmed(e);
                }
            };
    private final GestureDetector gestureDetector;

    public DoubleClickableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is not called, so ordinary click handling on this layout does not
        // run. Taps reach only the gesture listener.
        return gestureDetector.onTouchEvent(event);
    }

    public void setDoubleClickListener(GestureClickListener listener) {
        this.doubleClickListener = listener;
    }
}
