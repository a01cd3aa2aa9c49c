package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * A refresh layout that first offers the vertical nested scroll of its list to a client (a header
 * above the list, say). While the client says the list may not scroll, or the header is
 * overdragged, the client takes the scroll and returns what it leaves over; flings and the end of
 * a scroll are reported to it too.
 */
public class NestedScrollRefreshLayout extends SmartRefreshLayout {

    public interface NestedScrollClient {
        boolean canChildViewScrollDown(View child);

        boolean isOverDragging();

        /**
         * @return the part of dy left unconsumed
         */
        int onNestedScroll(int dx, int dy);

        void onNestedFling(float velocityY);

        void onNestedScrollStopped(View child);
    }

    private NestedScrollClient nestedScrollClient;
    private boolean scrollEnabled = true;

    public NestedScrollRefreshLayout(Context context) {
        super(context);
    }

    public NestedScrollRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNestedScrollClient(NestedScrollClient client) {
        this.nestedScrollClient = client;
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    private boolean clientTakes(View target) {
        return nestedScrollClient != null
                && (!nestedScrollClient.canChildViewScrollDown(target) || nestedScrollClient.isOverDragging());
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return scrollEnabled && (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (scrollEnabled && clientTakes(target)) {
            consumed[1] = dy - nestedScrollClient.onNestedScroll(dx, dy);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (scrollEnabled && nestedScrollClient != null && dyUnconsumed != 0) {
            nestedScrollClient.onNestedScroll(dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (scrollEnabled && clientTakes(target)) {
            nestedScrollClient.onNestedFling(velocityY);
            return true;
        }
        return false;
    }

    @Override
    public void onStopNestedScroll(View child) {
        super.onStopNestedScroll(child);
        if (nestedScrollClient != null) {
            nestedScrollClient.onNestedScrollStopped(child);
        }
    }
}
