/*
 * A LinearLayoutManager with two changes: setCanScroll can turn off scrolling on both axes, and an
 * IndexOutOfBoundsException during child layout is caught and logged instead of being thrown.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

/**
 * A LinearLayoutManager that survives RecyclerView's "inconsistency detected" error, raised when
 * an adapter's data changes without a matching notify; the layout is skipped and logged.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    private boolean canScroll = true;

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean canScrollVertically() {
        // Both axes share one flag, while super still decides which axis matches the orientation,
        // so false turns off whichever axis was scrollable.
        return canScroll && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScroll && super.canScrollHorizontally();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the exception is caught, this layout pass ends after the log entry and nothing is
        // rethrown.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e("WrapContentLinearLayoutManager", "onLayoutChildren " + e);
        }
    }
}
