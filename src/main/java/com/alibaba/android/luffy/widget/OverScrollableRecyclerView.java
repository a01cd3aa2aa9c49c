/*
 * A RecyclerView that reports how far a drag goes past the top or bottom once the list can scroll
 * no further that way, and reports when that drag ends. onTouchEvent tracks raw screen Y across
 * one gesture. While over-scrolling it keeps events away from RecyclerView's own scrolling.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/*列表到达顶部或底部后继续拉动时，回调越界拉动的距离*/
public class OverScrollableRecyclerView extends RecyclerView {

    private OverScrollListener overScrollListener;
    /**
     * A value of -1 means not set for the current gesture. The Y fields are reset on up and
     * cancel.
     */
    private float touchStartY = -1;
    private float overScrollStartY = -1;
    private float lastY = -1;
    private boolean overScrolling;
    /**
     * Movement smaller than this from the start point is ignored until over-scrolling begins.
     */
    private float touchSlop;
    private boolean overScrollUpEnabled = true;
    private boolean overScrollDownEnabled = false;

    public OverScrollableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        float y = 0;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The finish callback runs before the flag is cleared, so it fires only for
                // gestures that were over-scrolling.
                if (overScrolling && overScrollListener != null) {
                    overScrollListener.onFinishOverScroll();
                }
                overScrollStartY = -1;
                touchStartY = -1;
                overScrolling = false;
                break;
            case MotionEvent.ACTION_DOWN:
                touchStartY = e.getRawY();
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                y = e.getRawY();
                // Falls back to the first move when no down was recorded for this gesture.
                if (touchStartY < 0) {
                    touchStartY = y;
                }

                if (lastY < 0) {
                    lastY = y;
                }

                // Once over-scrolling has begun, the slop check no longer applies.
                if (!overScrolling && Math.abs(y - touchStartY) < touchSlop) {
                    break;
                }

                // Dragging down while the list cannot scroll up counts as over-scroll up. Dragging
                // up or not moving while it cannot scroll down counts as over-scroll down, which
                // is off by default.
                if ((overScrollUpEnabled && y > touchStartY && !canScrollVertically(-1)) ||
                        (overScrollDownEnabled && y <= touchStartY && !canScrollVertically(1))) {
                    // The origin is set only once per gesture. If over-scrolling stops and starts
                    // again before the finger lifts, the delta is still measured from the first
                    // origin.
                    if (overScrollStartY < 0) {
                        overScrollStartY = y;
                    }
                    overScrolling = true;

                    if (overScrollListener != null) {
                        // For example, with a touch start of 100 and a slop of 8, a move to 105 is
                        // ignored. A move to 120 at the top sets the origin and reports 0, and a
                        // move to 150 reports 30.
                        overScrollListener.onOverScroll(y - overScrollStartY);
                    }
                }
                else {
                    overScrolling = false;
                }
                lastY = y;
                break;
        }

        // The short-circuit skips super.onTouchEvent while over-scrolling, so the list itself does
        // not move.
        return overScrolling || super.onTouchEvent(e);
    }

    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    /**
     * Both directions are set together; the defaults allow only the upward over-scroll.
     */
    public void setOverScrollEnabled(boolean overScrollUpEnabled, boolean overScrollDownEnabled) {
        this.overScrollUpEnabled = overScrollUpEnabled;
        this.overScrollDownEnabled = overScrollDownEnabled;
    }

    public interface OverScrollListener {
        void onOverScroll(float delta);
        void onFinishOverScroll();
    }
}
