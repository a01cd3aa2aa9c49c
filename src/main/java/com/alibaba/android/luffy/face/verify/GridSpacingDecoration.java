/*
 * Item offsets for a two-column grid: the first row gets no top gap, and the left and right
 * spacings are mirrored between columns so both outer edges share one value.
 */
package com.alibaba.android.luffy.face.verify;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Grid 分割线
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int leftSpacing;
    private int rightSpacing;
    private int topSpacing;
    private int bottomSpacing;

    public GridSpacingDecoration(int leftSpacing, int rightSpacing, int topSpacing, int bottomSpacing) {
        this.leftSpacing = leftSpacing;
        this.rightSpacing = rightSpacing;
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        // Positions 0 and 1 form the top row; every later item gets topSpacing above it.
        if (position == 0 || position == 1) {
            outRect.top = 0;
        } else {
            outRect.top = this.topSpacing;
        }
        // With leftSpacing 16 and rightSpacing 4, even items get 16 left and 4 right, and odd
        // items get 4 left and 16 right. NO_POSITION (-1) falls into the odd branch.
        if (position % 2 == 0) {
            outRect.left = this.leftSpacing;
            outRect.right = this.rightSpacing;
        }
        else {
            outRect.left = this.rightSpacing;
            outRect.right = this.leftSpacing;
        }
    }
}
