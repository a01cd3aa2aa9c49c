/*
 * Detects long-press-and-drag the same way as LongPressableGridView, but in dispatchTouchEvent. It
 * therefore sees every event for the pager before its children and before paging. It does not call
 * requestDisallowInterceptTouchEvent. Once the long press fires, moves report their position to
 * the listener, and every later event up to the release is consumed without reaching ViewPager or
 * its pages.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

public class LongPressableViewPager extends ViewPager {
    private float downX;
    private float downY;
    private LongPressListener longPressListener;
    private long longPressTimeout;
    private float touchSlop;
    /**
     * Holds the position reported to the listener; it is updated while inside the slop or after
     * the long press.
     */
    private float currentX;
    private float currentY;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean longPressed;
    /**
     * Runs on the main looper after the long-press timeout, unless an up, a cancel or a far move
     * removed it first.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (longPressed && longPressListener != null) {
                longPressListener.onLongPressed(currentX, currentY);
            }
        }
    };

    public LongPressableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        ViewConfiguration.get(getContext());
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /**
     * Euclidean distance between (x, y) and the event's point; for example, points 3 and 4 pixels
     * apart on each axis are 5 apart.
     */
    private double distanceTo(float x, float y, MotionEvent event) {
        float dx = x - event.getX();
        float dy = y - event.getY();
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                currentX = event.getX();
                currentY = event.getY();
                longPressed = false;
                // Each down clears longPressed and schedules a fresh check after the system
                // long-press timeout.
                handler.postDelayed(longPressRunnable, longPressTimeout);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                // Called on every release or cancel, whether or not a long press fired.
                if (longPressListener != null) {
                    longPressListener.onLongPressCancelled();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (longPressed || !(distanceTo(downX, downY, event) > touchSlop)) {
                    currentX = event.getX();
                    currentY = event.getY();
                } else {
                    handler.removeCallbacks(longPressRunnable);
                }

                if (longPressed && longPressListener != null) {
                    longPressListener.onLongPressed(currentX, currentY);
                }

                // Returning true while long pressed keeps the gesture from reaching the pages and
                // stops ViewPager from swiping.
                return longPressed || super.dispatchTouchEvent(event);
        }
        return longPressed || super.dispatchTouchEvent(event);
    }

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public interface LongPressListener {
        void onLongPressCancelled();

        void onLongPressed(float x, float y);
    }
}
