/*
 * Adds a long-press-and-drag gesture to a GridView. A touch-down schedules a runnable on a
 * main-thread handler after the system long-press timeout, and a move beyond the touch slop
 * cancels it first. Once it fires, the finger position is sent to the listener on every move and
 * events are consumed instead of reaching GridView. Up or cancel removes the pending runnable and
 * calls onLongPressCancelled, even when no long press happened.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;

public class LongPressableGridView extends GridView {
    private float downX;
    private float downY;
    private LongPressListener longPressListener;
    private long longPressTimeout;
    private float touchSlop;
    /**
     * Holds the last position within the slop, or any position after the long press fires; this is
     * what the listener receives.
     */
    private float lastX;
    private float lastY;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean longPressed;
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            // Keeps a scrolling parent from taking the gesture while the finger drags over the
            // grid.
            LongPressableGridView.this.requestDisallowInterceptTouchEvent(true);
            if (longPressed && longPressListener != null) {
                longPressListener.onLongPressed(lastX, lastY);
            }
        }
    };

    public LongPressableGridView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        ViewConfiguration.get(getContext());
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /**
     * Straight-line distance; for example, a down at (0, 0) and a move to (6, 8) are 10 apart.
     */
    private double distanceTo(float x, float y, MotionEvent event) {
        float dx = x - event.getX();
        float dy = y - event.getY();
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastX = event.getX();
                lastY = event.getY();
                longPressed = false;
                handler.postDelayed(longPressRunnable, longPressTimeout);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                if (longPressListener != null) {
                    longPressListener.onLongPressCancelled();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Before the long press fires, a move beyond the slop cancels the pending runnable
                // and stops position tracking.
                if (longPressed || !(distanceTo(downX, downY, event) > touchSlop)) {
                    lastX = event.getX();
                    lastY = event.getY();
                } else {
                    handler.removeCallbacks(longPressRunnable);
                }

                if (longPressed && longPressListener != null) {
                    longPressListener.onLongPressed(lastX, lastY);
                }

                return longPressed || super.onTouchEvent(event);
        }
        // After a long press, up and cancel are consumed here too, so GridView's own handling
        // never sees the release.
        return longPressed || super.onTouchEvent(event);
    }

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public interface LongPressListener {
        void onLongPressCancelled();

        void onLongPressed(float x, float y);
    }
}
