/*
 * Spaces the items of a two-column grid list. The first row gets no top gap and later rows get
 * topPadding. The left and right paddings are mirrored between even and odd positions, so the
 * outer edges of both columns match.
 */
package com.alibaba.android.luffy.biz.faceverify;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ImageGridItemDecoration extends RecyclerView.ItemDecoration {
    private int leftPadding;
    private int rightPadding;
    private int topPadding;
    private int bottomPadding;

    public ImageGridItemDecoration(int leftPadding, int rightPadding, int topPadding, int bottomPadding) {
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);

        // Positions 0 and 1 form the first row. A view whose adapter position is NO_POSITION (-1)
        // falls into the else branches here and below.
        if (pos == 0 || pos == 1) {
            outRect.top = 0;
        } else {
            outRect.top = topPadding;
        }

        // With leftPadding 16 and rightPadding 4, position 2 gets left 16 and right 4, and
        // position 3 gets left 4 and right 16, so both outer edges are 16 and the gap between
        // columns is 8.
        if (pos % 2 == 0) {
            outRect.left = leftPadding;
            outRect.right = rightPadding;
        } else {
            outRect.left = rightPadding;
            outRect.right = leftPadding;
        }
    }
}
