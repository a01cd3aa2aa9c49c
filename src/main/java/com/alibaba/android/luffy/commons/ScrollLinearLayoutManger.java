/*
 * A LinearLayoutManager whose smoothScrollToPosition uses a LinearSmoothScroller with an
 * adjustable speed. setSpeedFast and setSpeedSlow store a density-scaled value in scrollSpeed.
 * calculateSpeedPerPixel divides it by the density again, so after either setter the milliseconds
 * per pixel are the same on every screen density.
 */
package com.alibaba.android.luffy.commons;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollLinearLayoutManger extends LinearLayoutManager {
    private Context context;

    /**
     * This is the unscaled default: at density 2 it gives 0.03 / 2 = 0.015 ms per pixel, which is
     * faster than after setSpeedFast.
     */
    private float scrollSpeed = 0.03f;

    public ScrollLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
    }

    public void setSpeedFast() {
        float density = this.context.getResources().getDisplayMetrics().density;
        // At density 3 this stores 0.09, and 0.09 / 3 = 0.03 ms per pixel, so 1000 px take about
        // 30 ms.
        this.scrollSpeed = 0.03f * density;
    }

    public void setSpeedSlow() {
        float density = this.context.getResources().getDisplayMetrics().density;
        // This is ten times slower than the fast setting: 0.3 ms per pixel, or about 300 ms for
        // 1000 px.
        this.scrollSpeed = 0.3f * density;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction comes from the layout manager, so the scroller knows which way the
                // target position lies.
                PointF computeScrollVectorForPosition = ScrollLinearLayoutManger.this
                        .computeScrollVectorForPosition(targetPosition);
                return computeScrollVectorForPosition;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return scrollSpeed / displayMetrics.density;
            }
        };
        smoothScroller.setTargetPosition(position);

        startSmoothScroll(smoothScroller);
    }
}
