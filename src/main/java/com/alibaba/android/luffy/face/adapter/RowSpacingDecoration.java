/*
 * An item decoration that gives every item fixed left and right insets and sets the top inset from
 * the adapter position within repeating groups of six. Position 0 of each group gets firstRowTop,
 * position 1 gets rowGap, positions 4 and 5 get negative tops that pull them up by one and two row
 * gaps, and positions 2 and 3 keep a top of 0.
 */
package com.alibaba.android.luffy.face.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RowSpacingDecoration extends RecyclerView.ItemDecoration {

    private int left;
    private int right;
    private int firstRowTop;
    private int rowGap;

    public RowSpacingDecoration(int left, int right, int firstRowTop, int rowGap) {
        this.left = left;
        this.right = right;
        this.firstRowTop = firstRowTop;
        this.rowGap = rowGap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call zeroes the rect, so positions without a branch keep a top of 0.
        super.getItemOffsets(outRect, view, parent, state);
        // Adapter position 10 gives 4 and a top of -rowGap; a view with no adapter position (-1)
        // gives -1, matches no branch and only gets the left and right insets.
        int position = parent.getChildAdapterPosition(view) % 6;
        outRect.left = left;
        outRect.right = right;
        if (position == 0) {
            outRect.top = firstRowTop;
        } else if (position == 1) {
            outRect.top = rowGap;
        } else if (position == 4) {
            outRect.top = -rowGap;
        } else if (position == 5) {
            outRect.top = -rowGap * 2;
        }

    }
}
