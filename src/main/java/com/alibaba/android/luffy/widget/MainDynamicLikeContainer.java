/*
 * A frame layout that holds at most one like panel at a time and, while that panel is visible,
 * sends every touch to it instead of to its other children.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MainDynamicLikeContainer extends FrameLayout implements DynamicLikeHost {
    private DynamicLikeView likeView;

    public MainDynamicLikeContainer(@NonNull Context context) {
        super(context);
    }

    public MainDynamicLikeContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainDynamicLikeContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ViewGroup getContainer() {
        return this;
    }

    @Override
    public void addDynamicLikeView(DynamicLikeView view) {
        // Adding the panel already held does nothing; a different one replaces it, and null just
        // empties the slot.
        if (likeView == view) {
            return;
        }

        if (likeView != null) {
            removeView(likeView);
            likeView = null;
        }
        likeView = view;
        if (view != null) {
            addView(view);
        }
    }

    @Override
    public void removeDynamicLikeView(DynamicLikeView view) {
        // Only the panel currently held is removed; any other view, or null, is ignored.
        if (likeView != view) {
            return;
        }
        if (view == null) {
            return;
        }
        removeView(view);
        likeView = null;
    }

    // While the like view is shown, it receives all touch events
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (likeView != null && likeView.getVisibility() == VISIBLE) {
            // The panel's own result is ignored and true is returned, so the touch counts as
            // handled and no other child sees it.
            likeView.dispatchTouchEvent(event);
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }
}
