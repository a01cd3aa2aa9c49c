/*
 * Sets the spacing around each grid item. With includeEdge, every item gets all four offsets.
 * Otherwise the item's column (position modulo spanCount) decides: the first column gets no left
 * offset, the last column gets no right offset, and the middle columns get all four.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridEdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int left = 0;
    private int right = 0;
    private int top = 0;
    private int bottom = 0;

    private int spanCount;
    private boolean includeEdge;

    /**
     * Parameters come in top, left, bottom, right order, not in Rect's left, top, right, bottom
     * order. This constructor always sets includeEdge, so spanCount is never read.
     */
    public GridEdgeSpacingDecoration(int top, int left, int bottom, int right) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        includeEdge = true;
    }

    public GridEdgeSpacingDecoration(int top, int left, int bottom, int right, int spanCount, boolean includeEdge) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // item position
        int position = parent.getChildAdapterPosition(view);

        if(includeEdge) {
            outRect.top = top;
            outRect.left = left;
            outRect.bottom = bottom;
            outRect.right = right;
        }else {
            // item column
            if (position % spanCount == 0) {
                outRect.top = top;
                outRect.left = 0;
                outRect.bottom = bottom;
                outRect.right = right;
            } else if (position % spanCount == spanCount - 1) {
                outRect.top = top;
                outRect.left = left;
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
