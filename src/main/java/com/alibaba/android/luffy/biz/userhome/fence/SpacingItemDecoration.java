/*
 * Adds a horizontal offset to the item for adapter position 0 on its left and gives every item the
 * same offset on its right.
 */
package com.alibaba.android.luffy.biz.userhome.fence;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int firstLeftSpacing;
    private int rightSpacing;

    public SpacingItemDecoration(int firSpacing, int rightSpacing) {
        this.firstLeftSpacing = firSpacing;
        this.rightSpacing = rightSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = firstLeftSpacing;
            outRect.right = rightSpacing;
        } else {
            outRect.right = rightSpacing;
        }
    }
}
