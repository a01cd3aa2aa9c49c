/*
 * Gives every item the same left and right inset and a top inset that repeats every six adapter
 * positions, pulling the later items of each group upward with negative offsets.
 */
package com.alibaba.android.luffy.biz.facelink.adapter;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class FaceLinkDecoration extends RecyclerView.ItemDecoration {
    private int leftPadding;
    private int rightPadding;
    private int topPadding;
    private int bottomPadding;

    public FaceLinkDecoration(int leftPadding, int rightPadding, int topPadding, int bottomPadding) {
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base implementation resets outRect to zero, so positions 2 and 3 in each group keep
        // a top offset of 0.
        super.getItemOffsets(outRect, view, parent, state);
        // Top offset follows a repeating cycle of six items
        int pos = parent.getChildAdapterPosition((view)) % 6;
        outRect.left = leftPadding;
        outRect.right = rightPadding;
        switch (pos) {
            case 0:
                outRect.top = topPadding;
                break;
            case 1:
                outRect.top = bottomPadding;
                break;
            case 4:
                outRect.top = - bottomPadding;
                break;
            case 5:
                outRect.top = - 2 * bottomPadding;
                break;
            default:
                break;
        }
    }
}
