/*
 * Spaces RecyclerView items through getItemOffsets. Either every item gets the same four offsets,
 * or, when includeEdge is off, the outer side of the first and last item in each row of column
 * items is dropped.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int left;
    private int top;
    private int right;
    private int bottom;
    private boolean includeEdge;
    /**
     * The four-argument constructor leaves this at 0. That constructor also sets includeEdge to
     * true, so the column branch is never reached.
     */
    private int column;

    public SpaceItemDecoration(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.includeEdge = true;
    }

    public SpaceItemDecoration(int top, int left, int bottom, int right, int column, boolean includeEdge) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.column = column;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        if (includeEdge) {
            outRect.top = top;
            outRect.left = left;
            outRect.bottom = bottom; // item bottom
            outRect.right = right;
        } else {
            // Needs a non-zero column, or the modulo throws ArithmeticException. With column 3,
            // position 4 gives 1 and takes the middle branch, while position 5 gives 2 and loses
            // its right offset.
            if (itemPosition % column == 0) {
                outRect.top = top;
                outRect.left = 0;
                outRect.bottom = bottom; // item bottom
                outRect.right = right;
            } else if (itemPosition % column == column - 1) {
                outRect.top = top;
                outRect.left = left;
                outRect.bottom = bottom; // item bottom
                outRect.right = 0;
            } else {
                outRect.top = top;
                outRect.left = left;
                outRect.bottom = bottom; // item bottom
                outRect.right = right;
            }
        }
    }
}
