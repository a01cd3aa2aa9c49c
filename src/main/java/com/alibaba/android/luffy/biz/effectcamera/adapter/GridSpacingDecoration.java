/*
 * Sets the spacing around each grid item. With includeEdge, every item gets all four offsets.
 * Without it, items in the first and last columns get no horizontal offsets and middle columns get
 * all four. The shorter constructors default to includeEdge true and a spanCount of -1.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;
    private int spanCount = -1;    // Grid span count
    private boolean includeEdge = true;

    /**
     * Chains to the five-argument constructor with includeEdge true, so every item gets the same
     * four offsets.
     */
    public GridSpacingDecoration(int top, int left, int bottom, int right) {
        this(top, left, bottom, right, true);
    }

    /**
     * Passes a spanCount of -1. Combined with includeEdge false, this makes getItemOffsets set
     * nothing.
     */
    public GridSpacingDecoration(int top, int left, int bottom, int right, boolean includeEdge) {
        this(top, left, bottom, right, -1, includeEdge);
    }

    public GridSpacingDecoration(int top, int left, int bottom, int right, int spanCount, boolean includeEdge) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (includeEdge) {
            outRect.top = top;
            outRect.left = left;
            outRect.bottom = bottom;
            outRect.right = right;
        } else {
            // When spanCount is zero or negative and includeEdge is false, no offset is written
            // and outRect stays as passed in.
            if (spanCount > 0) {
                // 第一列左边为0
                if (position % spanCount == 0) {
                    outRect.top = top;
                    outRect.left = 0;
                    outRect.bottom = bottom;
                    outRect.right = right;
                }
                if (position % spanCount == spanCount - 1) {
                    outRect.top = top;
                    outRect.left = left;
                    outRect.bottom = bottom;
                    outRect.right = right;
                }
                // 第一列和最后一列左右边距为0
                if (position % spanCount == 0 || position % spanCount == spanCount - 1) {
                    outRect.top = top;
                    outRect.left = 0;
                    outRect.bottom = bottom;
                    outRect.right = 0;
                } else {
                    outRect.top = top;
                    outRect.left = left;
                    outRect.bottom = bottom;
                    outRect.right = right;
                }
            }

        }
    }
}
