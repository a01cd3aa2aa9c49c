/*
 * Fills the offsets rectangle that RecyclerView asks for around each child, to space out items.
 * With includeEdge set, every item gets the same four offsets. Otherwise the item's column, found
 * as adapter position modulo column, decides whether its left and right offsets are cleared. The
 * shorter constructors chain into the six-argument one.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ResourceItemDecoration extends RecyclerView.ItemDecoration {

    private int left;
    private int top;
    private int right;
    private int bottom;
    private boolean includeEdge;
    /**
     * Starts at -1, so the chained constructors leave the column path switched off when
     * includeEdge is false.
     */
    private int column = -1;

    public ResourceItemDecoration(int top, int left, int bottom, int right, int column,
                                  boolean includeEdge) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.column = column;
        this.includeEdge = includeEdge;
    }


    public ResourceItemDecoration(int top, int left, int bottom, int right) {
        this(top, left, bottom, right, true);
    }

    public ResourceItemDecoration(int top, int left, int bottom, int right, boolean includeEdge) {
        this(top, left, bottom, right, -1, includeEdge);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This can be RecyclerView.NO_POSITION (-1). In Java, -1 % column is -1, so such a view
        // falls into the middle-column case.
        int itemPosition = parent.getChildAdapterPosition(view);
        if (includeEdge) {
            outRect.top = top;
            outRect.left = left;
            outRect.bottom = bottom; // item bottom
            outRect.right = right;
        } else {
            // With a zero or negative column, nothing is written, and outRect keeps the values it
            // came in with.
            if (column > 0) {
                if (itemPosition % column == 0) {
                    outRect.top = top;
                    outRect.left = 0;
                    outRect.bottom = bottom; // item bottom
                    outRect.right = right;
                }

                if (itemPosition % column == column - 1) {
                    outRect.top = top;
                    outRect.left = left;
                    outRect.bottom = bottom; // item bottom
                    outRect.right = right;
                }

                // This if/else sets all four sides on every call, so it settles the result. With
                // column 3, positions 0 and 2 get only top and bottom, while position 1 also gets
                // left and right.
                if (itemPosition % column != 0 && itemPosition % column != column - 1) {
                    outRect.top = top;
                    outRect.left = left;
                    outRect.bottom = bottom; // item bottom
                    outRect.right = right;
                } else {
                    outRect.top = top;
                    outRect.left = 0;
                    outRect.bottom = bottom; // item bottom
                    outRect.right = 0;
                }
            }
        }
    }


}
