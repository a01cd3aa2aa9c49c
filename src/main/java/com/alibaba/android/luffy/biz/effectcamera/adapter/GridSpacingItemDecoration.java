/*
 * Computes the spacing around each grid item from its column, which is the adapter position modulo
 * spanCount. With includeEdge, the outer left edge and the first row's top get spacing, and every
 * item gets bottom spacing. Without it, only the gaps between items are padded.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int topSpacing;
    private int horizontalSpacing;
    private int bottomSpacing;
    private int rightSpacing;
    private int spanCount;
    /**
     * Set only by the three-argument constructor; getItemOffsets reads the four per-side fields
     * instead.
     */
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int topSpacing, int horizontalSpacing, int bottomSpacing, int rightSpacing, int spanCount, boolean includeEdge) {
        this.topSpacing = topSpacing;
        this.horizontalSpacing = horizontalSpacing;
        this.bottomSpacing = bottomSpacing;
        this.rightSpacing = rightSpacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    /**
     * Uses one value for all four sides.
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.topSpacing = this.horizontalSpacing = this.bottomSpacing = this.rightSpacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Example with spanCount 3 and 30 for both horizontalSpacing and rightSpacing: columns
            // 0, 1 and 2 get left 30, 20, 10 and right 10, 20, 30.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount; // horizontalSpacing - column * ((1f / spanCount) * horizontalSpacing)
            outRect.right = (column + 1) * rightSpacing / spanCount; // (column + 1) * ((1f / spanCount) * rightSpacing)

            if (position < spanCount) { // top edge
                outRect.top = topSpacing;
            }
            outRect.bottom = bottomSpacing; // item bottom
        } else {
            // Same example: left is 0, 10, 20 and right is 20, 10, 0, so the outer edges get no
            // padding.
            outRect.left = column * horizontalSpacing / spanCount; // column * ((1f / spanCount) * horizontalSpacing)
            outRect.right = rightSpacing - (column + 1) * rightSpacing / spanCount; // rightSpacing - (column + 1) * ((1f /    spanCount) * rightSpacing)
            // In this mode the first row gets no top offset; every later row does.
            if (position >= spanCount) {
                outRect.top = topSpacing; // item top
            }
        }
    }
}
