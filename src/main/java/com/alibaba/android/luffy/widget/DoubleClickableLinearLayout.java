/*
 * A LinearLayout that sends every touch to a GestureDetector and reports single taps and double
 * taps to a DoubleClickListener. A single click is reported only after the detector rules out a
 * second tap.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.alibaba.android.rainbow_infrastructure.listener.DoubleClickListener;

public class DoubleClickableLinearLayout extends LinearLayout {

    private final GestureDetector gestureDetector;
    /**
     * When no listener is set, both tap callbacks fall back to the default result, false.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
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

        @Override
        public boolean onDown(MotionEvent e) {
            // Without true on the first touch, onTouchEvent would return false for ACTION_DOWN and
            // the later events of the gesture, which taps need, would not arrive.
            return true; //needed
        }
    };

    public DoubleClickableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result fully replaces LinearLayout's own touch handling.
        return gestureDetector.onTouchEvent(event);
    }

    private DoubleClickListener doubleClickListener;

    public void setDoubleClickListener(DoubleClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }
}
