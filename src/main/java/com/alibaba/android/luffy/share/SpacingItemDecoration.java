/*
 * Item decoration that gives every cell fixed left and right offsets, and adds a top offset on
 * every position after the first five.
 */
package com.alibaba.android.luffy.share;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int left, right, top;

    public SpacingItemDecoration(int left, int right, int top) {
        this.left = left;
        this.right = right;
        this.top = top;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Five matches the five-column grid: positions 0 to 4 form the first row with no top gap.
        // From position 5 on, which starts the second row, each cell gets the top offset.
        if (parent.getChildAdapterPosition(view) < 5) {
            outRect.top = 0;
        } else {
            outRect.top = top;
        }
        outRect.left = left;
        outRect.right = right;
    }
}
