/*
 * LinearLayoutManager whose smooth scrolls always put the target item's start at the start of the
 * list plus a configurable pixel offset, at a speed scaled by speedMultiple.
 * smoothScrollToPosition builds a fresh OffsetSmoothScroller each time. That inner scroller reads
 * the outer scrollOffset and speedMultiple when it computes its moves, so changes take effect on
 * the next scroll.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

/**
 * one internal LinearLayoutManager in RecyclerView
 * 作用就是，快速滑动到item指定位置，自己定义了位移的列为0，可以确保当前位于指定位置时，没有额外的位移
 */
public class ZeroScrollOffsetLinearLayoutManager extends LinearLayoutManager {

    public float speedMultiple = 2.f;
    private int scrollOffset = 0;

    public ZeroScrollOffsetLinearLayoutManager(Context context) {
        super(context);
    }

    public ZeroScrollOffsetLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ZeroScrollOffsetLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An IndexOutOfBoundsException from the base layout is logged and swallowed, so that
        // layout pass ends without throwing.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException ioobe) {
            LogUtils.w("caution", "meet a IOOBE in RecyclerView");
        }
    }

    public void setScrollOffset(int offset){
        this.scrollOffset = offset;
    }

    public void setSpeedMultiple(float multiple){
        this.speedMultiple = multiple;
    }

    public class OffsetSmoothScroller extends LinearSmoothScroller {
        public OffsetSmoothScroller(Context context) { super(context); }
        /**
         * Example: boxStart 0, viewStart 300 and scrollOffset 20 give a dt of -280, which moves
         * the view's start to 20.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // always align the view's start with the box's start, plus the configured offset
            return boxStart - viewStart + scrollOffset;
        }
        /**
         * The base value is milliseconds per pixel, so a multiple above 1 slows the scroll. The
         * default of 2 doubles the time per pixel.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return super.calculateSpeedPerPixel(displayMetrics) * speedMultiple;
        }
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        ZeroScrollOffsetLinearLayoutManager.OffsetSmoothScroller scroller = new OffsetSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }



}
