/*
 * A LinearLayout that swallows any touch that starts within a fixed margin of its edges, so that
 * such touches never reach its children.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.alibaba.android.luffy.tools.DensityUtil;

public class EdgeTouchRejectionLinearLayout extends LinearLayout {

    /**
     * Margins are 20 dp at the top and bottom and 15 dp at the left and right, converted to pixels
     * once when the class loads.
     */
    public static final int edgeSlopVertical = DensityUtil.dp2px(20.0F);
    public static final int edgeSlopHorizontal = DensityUtil.dp2px(15.0F);

    public EdgeTouchRejectionLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A rejected event is reported as handled without being dispatched, so no child sees it.
        boolean interceptEvent = shouldRejectTouch(ev);
        if (interceptEvent) {
            return true;
        }
        else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private boolean shouldRejectTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            // Only the first touch is checked; moves, ups and any other action always pass
            // through.
            case MotionEvent.ACTION_DOWN:
                float eventX = ev.getX();
                float eventY = ev.getY();
                float viewWidth = getWidth();
                float viewHeight = getHeight();

                // A down at x = 10 dp or at y = height - 5 dp is rejected. A down 20 dp from every
                // edge passes.
                if (eventX < edgeSlopHorizontal ||
                        eventX > viewWidth - edgeSlopHorizontal ||
                        eventY < edgeSlopVertical ||
                        eventY > viewHeight - edgeSlopVertical) {
                    return true;
                }

                return false;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:
                return false;
        }
    }

}
