/*
 * Turns a vertical drag that pushes past the list's scrollable edge into over-scroll callbacks
 * instead of normal scrolling. onTouchEvent records where the gesture starts. Once the finger has
 * moved at least the touch slop toward an enabled edge that canScrollVertically reports as
 * exhausted, it reports the distance moved since the over-scroll began, and it stops passing MOVE
 * events to RecyclerView. UP or CANCEL ends the gesture, fires onFinishOverScroll if an
 * over-scroll was active, and resets the shared state. Only the top edge is enabled by default.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class OverScrollRecyclerView extends RecyclerView {

    private boolean topOverScrollEnabled;
    private boolean bottomOverScrollEnabled;
    private OverScrollListener overScrollListener;
    /**
     * -1 marks these raw screen Y values as unset between gestures.
     */
    private float touchStartY = -1;
    private float overScrollStartY = -1;
    private float lastTouchY = -1;
    private boolean overScrolling;
    private float touchSlop;

    public OverScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        topOverScrollEnabled = true;
        bottomOverScrollEnabled = false;

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean ret = true;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = e.getRawY();
                lastTouchY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = e.getRawY();
                // Fills in the start when the gesture's DOWN never reached this method, so the
                // first MOVE becomes the reference point.
                if (touchStartY < 0) {
                    touchStartY = currentY;
                }
                if (lastTouchY < 0) {
                    lastTouchY = currentY;
                }
                // Once over-scrolling, the slop test is skipped so small moves keep reporting.
                // Dragging down at the top, or up at the bottom, counts as an over-scroll.
                if (overScrolling || Math.abs(currentY - touchStartY) >= touchSlop) {
                    //detecting if should be a over scroll
                    if (topOverScrollEnabled && currentY > touchStartY && !canScrollVertically(-1) ||
                            bottomOverScrollEnabled && currentY <= touchStartY && !canScrollVertically(1)) {
                        // The offset is measured from where the over-scroll began, not from the
                        // touch start: with start 100, slop 24 and a first qualifying move at 130,
                        // the offset is 0 there and 50 at 180.
                        if (overScrollStartY < 0) {
                            overScrollStartY = currentY;
                        }
                        overScrolling = true;
                        if (overScrollListener != null) {
                            overScrollListener.onOverScroll(currentY - overScrollStartY);
                        }
                    } else {
                        // Moving back off the edge hands later events to RecyclerView again, while
                        // overScrollStartY is kept until UP, so a renewed over-scroll resumes from
                        // the same origin.
                        overScrolling = false;
                    }
                    lastTouchY = currentY;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (overScrolling) {
                    if (overScrollListener != null) {
                        overScrollListener.onFinishOverScroll();
                    }
                }
                overScrollStartY = -1;
                overScrolling = false;
                touchStartY = -1;
                break;
        }
        // overScrolling was cleared for UP and CANCEL above, so RecyclerView always sees the
        // gesture end. While over-scrolling, the event is consumed without reaching it.
        if (!overScrolling) {
            ret = super.onTouchEvent(e);
        }
        return ret;
    }

    public interface OverScrollListener {

        void onOverScroll(float offset);

        void onFinishOverScroll();
    }

    public void setOverScrollEnabled(boolean topIsEnabled, boolean bottomIsEnabled) {
        topOverScrollEnabled = topIsEnabled;
        bottomOverScrollEnabled = bottomIsEnabled;
    }

    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }
}
