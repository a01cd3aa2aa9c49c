package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A layout that closes when dragged down: the drag of DraggableFrameLayout, told as a scale (1 at
 * rest, smaller the further it is pulled) and, on release, whether it was pulled far enough to
 * dismiss.
 */
public abstract class DragCloseLayout extends DraggableFrameLayout {

    public DragCloseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void onDragging(float scale, float transX, float transY);

    protected abstract void onDragEnd(float fraction, boolean dismiss);

    @Override
    protected void onDragProgress(float progress, float moveX, float moveY) {
        onDragging(progress, moveX, moveY);
    }

    @Override
    protected void onDragReleased(float dragProgress, boolean belowThreshold) {
        onDragEnd(dragProgress, belowThreshold);
    }
}
