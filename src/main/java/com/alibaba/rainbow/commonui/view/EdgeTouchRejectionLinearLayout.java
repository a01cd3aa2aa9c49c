/*
 * A linear layout that swallows touches starting close to its edges. A down event within the
 * horizontal margin of the left or right side, or the vertical margin of the top or bottom, is
 * reported as handled and never reaches the children. Other events are dispatched normally. An
 * IllegalArgumentException thrown during dispatch is logged and the event is reported as not
 * handled.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class EdgeTouchRejectionLinearLayout extends LinearLayout {

    public static final int verticalMargin = DisplayUtils.dp2px(2f);
    public static final int horizontalMargin = DisplayUtils.dp2px(15f);

    public EdgeTouchRejectionLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isEdgeTouch(MotionEvent event) {
        int action = event.getAction();
        // Only the initial down is tested. Moves and releases always pass the check, so later
        // events of a rejected gesture still go through normal dispatch.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                float parentWidth = getWidth();
                float parentHeight = getHeight();
                // With a 300 px wide view and a 45 px horizontal margin, a down at x = 30 or x =
                // 270 is rejected. A down at x = 100 passes if y is also inside the vertical
                // margins.
                return x < horizontalMargin || x > (parentWidth - horizontalMargin)
                        || y < verticalMargin || y > (parentHeight - verticalMargin);
            default:
                return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEdgeTouch(ev)) {
            return true;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogUtils.e("EdgeTouchRejection", "cached error: " + e);
        }
        return false;
    }
}
