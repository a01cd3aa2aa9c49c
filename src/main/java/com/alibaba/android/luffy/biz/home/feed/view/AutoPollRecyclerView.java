/*
 * Scrolls a horizontal list by itself, moving ahead one item every SLOW_DELAY_MS with a
 * custom-speed smooth scroll, and reports the item in view to a ScrollPositionListener. start()
 * posts AutoScrollTask, which calls smoothScrollToPosition(++currentPosition) and re-posts itself
 * while running and polling are both true; the layout manager's scroller then nudges the target
 * item to edgeOffset from the start edge and reports it. A touch down stops the loop; on release
 * it restarts at once if the list is idle, otherwise restartPending defers the restart to the next
 * idle state, where currentPosition is also re-synced to the first visible item.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.lang.ref.WeakReference;

public class AutoPollRecyclerView extends RecyclerView {
    private final static String TAG = "autopoll";
    /**
     * true moves one item per SLOW_DELAY_MS; false scrolls by 2 px every FAST_DELAY_MS, which is
     * 1000 / 60 = 16 ms in integer division.
     */
    private boolean useSmoothScroll = true;
    private static final long FAST_DELAY_MS = 1000 / 60;
    private static final long SLOW_DELAY_MS = 1500;
    /**
     * True from start() until stop(); it is also what a touch down checks before stopping.
     */
    private boolean running = false;
    /**
     * 30 dp in pixels: the distance from the start edge at which an auto-scrolled item comes to
     * rest.
     */
    private int edgeOffset;
    /**
     * Re-synced to the first visible item each time scrolling goes idle, so after a manual swipe
     * the next auto step continues from where the user left the list.
     */
    private int currentPosition = 0;
    private int lastReportedPosition = 0;
    private ScrollSpeedLinearLayoutManger layoutManager;
    private AutoScrollTask autoScrollTask;
    /** 用于用户暂停拨动后重启动画 */
    private boolean restartPending = false;
    /**
     * Only start() assigns it, always to true, so once started any later touch release restarts
     * scrolling.
     */
    private boolean polling; //如果start了，stop否，pause也不会重置这个值

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction() is not masked, so multi-touch pointer events carry index bits, match no case
        // and fall to default; the super call keeps normal dragging and flinging.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Lifting the finger arms the restart. start() runs when scrolling next goes
                // idle, so a fling finishes first; if the list is already idle it runs at once.
                if (running)
                    stop();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (polling) {
                    if (getScrollState() == SCROLL_STATE_IDLE)
                        start();
                    else
                        restartPending = true;
                }
                break;
            default:
        }
        return super.onTouchEvent(ev);
    }

    /**
     * May be called from onScrolled and from the scroller's onStop, so the same position can
     * arrive more than once.
     */
    public interface ScrollPositionListener {
        void onScrollToPosition(int position);
    }

    private ScrollPositionListener autoPollListener;

    public void setAutoPollListener(ScrollPositionListener autoPollListener) {
        this.autoPollListener = autoPollListener;
    }

    /**
     * An inner class so its scroller can read edgeOffset and autoPollListener of the enclosing
     * view; it lays out horizontally, not reversed.
     */
    public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {
        private Context context;
        /**
         * Milliseconds per pixel once calculateSpeedPerPixel divides it by the density.
         */
        private float scrollSpeed = 0.03f;

        public ScrollSpeedLinearLayoutManger(Context context) {
            this(context, HORIZONTAL, false);
        }

        public ScrollSpeedLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.context = context;
        }

        /**
         * density * 0.1 divided by density leaves 0.1 ms per pixel, so a 1000 px scroll takes
         * about 100 ms.
         */
        public void setSpeedFast() {
            scrollSpeed = context.getResources().getDisplayMetrics().density * 0.1f;
        }

        /**
         * density * 3 divided by density leaves 3 ms per pixel, so 1000 px would take about 3000
         * ms.
         */
        public void setSpeedSlow() {
            scrollSpeed = context.getResources().getDisplayMetrics().density * 3f;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, final int position) {

            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int i) {
                    LogUtils.i(TAG, "recyclerView.mIndex " + i );
                    return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(i);
                }

                @Override
                protected void onStop() {
                    super.onStop();
                    // If the target is not laid out when the scroll stops, nothing is adjusted or
                    // reported. Otherwise the list scrolls on by the target's x minus edgeOffset;
                    // e.g. x = 300 and edgeOffset = 90 give smoothScrollBy(210, 0).
                    View targetView = findViewByPosition(position);
                    if (targetView == null) {
                        return;
                    }
                    float x = targetView.getX();
                    smoothScrollBy((int) x - edgeOffset, 0);
                    LogUtils.i(TAG, "scroller onstop " + position);
                    if (autoPollListener != null) {
                        autoPollListener.onScrollToPosition(position);
                    }
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Resets the speed to fast on each query, so the scroller always runs at 0.1
                    // ms per pixel.
                    setSpeedFast();
                    return scrollSpeed / displayMetrics.density;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }


    }

    private RecyclerView.OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The first visible position is reported plus one, except 0, which stays 0: 0 gives 0,
            // 1 gives 2, 3 gives 4. With no items, NO_POSITION (-1) plus one also gives 0.
            int lastItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (lastItemPosition != 0) {
                lastItemPosition += 1;
            }
            if (lastReportedPosition != lastItemPosition) {
                lastReportedPosition = lastItemPosition;
                if (autoPollListener != null) {
                    autoPollListener.onScrollToPosition(lastReportedPosition);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case SCROLL_STATE_IDLE: {
                    // Only the idle state is handled; the consumed restartPending ensures that a
                    // fling ends before start() runs.
                    int newPosition = layoutManager.findFirstVisibleItemPosition();
                    currentPosition = newPosition;
                    if (restartPending) {
                        restartPending = false;
                        start();
                    }
                    break;
                }
            }
        }
    };

    public AutoPollRecyclerView(Context context) {
        this(context, null);
    }

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        autoScrollTask = new AutoScrollTask(this);
        edgeOffset = SystemUtils.dp2px(context, 30);
        layoutManager = new ScrollSpeedLinearLayoutManger(context);
        // The scroll listener reads the layoutManager field, so this view relies on this manager
        // staying in place.
        setLayoutManager(layoutManager);
        addOnScrollListener(scrollListener);
    }

    public void start() {
        LogUtils.i("autopoll", "start");
        // Stopping first removes any queued task, so at most one AutoScrollTask is pending; the
        // first step comes after SLOW_DELAY_MS, or FAST_DELAY_MS without smooth scrolling.
        if (running)
            stop();
        polling = true;
        running = true;
        postDelayed(autoScrollTask, useSmoothScroll ? SLOW_DELAY_MS : FAST_DELAY_MS);
    }

    /**
     * Removing the callback and clearing running both end the loop, even when the task has already
     * been taken off the queue and is running; polling stays true.
     */
    public void stop() {
        LogUtils.i("autopoll", "stop", new Exception());
        running = false;
        removeCallbacks(autoScrollTask);
    }

    /**
     * Static and holding the view only weakly, so a task still queued does not keep the view
     * reachable by itself.
     */
    private static class AutoScrollTask implements Runnable {

        private final WeakReference<AutoPollRecyclerView> viewRef;

        public AutoScrollTask(AutoPollRecyclerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoPollRecyclerView centeredRecyclerView = viewRef.get();
            if (centeredRecyclerView != null && centeredRecyclerView.running && centeredRecyclerView.polling) {
                if (centeredRecyclerView.useSmoothScroll) {
                    // The index is raised before scrolling: from 2 the list goes to 3. The next
                    // step is posted at once, whether or not this scroll has finished.
                    centeredRecyclerView.smoothScrollToPosition(++centeredRecyclerView.currentPosition);
                    centeredRecyclerView.postDelayed(centeredRecyclerView.autoScrollTask, SLOW_DELAY_MS);
                    LogUtils.i("autopoll", "postDelayed");
                } else {
                    centeredRecyclerView.scrollBy(2, 2);
                    centeredRecyclerView.postDelayed(centeredRecyclerView.autoScrollTask, FAST_DELAY_MS);
                }
            }
        }
    }
}
