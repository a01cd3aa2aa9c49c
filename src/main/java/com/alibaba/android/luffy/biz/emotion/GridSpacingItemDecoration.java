/*
 * Computes item offsets for a grid RecyclerView whose layout positions fill spanCount columns row
 * by row. Items get a top gap of spacing except in the first row, the last row gets a bottom of 5,
 * and horizontal spacing is split across columns only when a column count was given.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * 列数
     */
    private int spanCount;
    /**
     * 间隔
     */
    private int spacing;
    /**
     * 最大列数
     */
    private static final int MAX_SPAN = Integer.MAX_VALUE;

    /**
     * With no column count, spanCount is MAX_SPAN, so every position counts as first row (top 0)
     * and no left or right offset is set.
     */
    public GridSpacingItemDecoration(int spacing) {
        this(spacing, MAX_SPAN);
    }

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    boolean isLastColumn(int position) {
        return isFirstColumn(position + 1);
    }

    // 是否是第一列
    boolean isFirstColumn(int position) {
        return position % spanCount == 0;
    }

    // 是否是第一行
    boolean isFirstRow(int position) {
        return position < spanCount;
    }

    // 是否是最后一行
    boolean isLastRow(int position, int childCount) {
        return childCount - position <= spanCount;
    }

    boolean isSecondToLastColumn(int position) {
        return isLastColumn(position + 1);
    }

    boolean isSecondColumn(int position) {
        return isFirstColumn(position - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 每一项项
        outRect.top = spacing;
        int pos = parent.getChildLayoutPosition(view);
        int childCount = parent.getChildCount();
        if (isFirstRow(pos)) {
            outRect.top = 0;
        }
        if (isLastRow(pos, childCount)) {
            outRect.bottom = 5;
        }

        // 最后一项和第一项不设间隔
        if (spanCount != MAX_SPAN) {
            // Each column's left plus right is (spanCount-1)*spacing/spanCount, and neighbouring
            // columns add up to spacing; e.g. 4 columns, spacing 8: popMargin 6, column 0 gets
            // left 0 right 6, column 1 gets 2 and 4, column 3 gets 6 and 0.
            float popMargin = (spanCount - 1) * spacing * 1.0f / spanCount;
            outRect.left = (int) ((pos % spanCount) * (spacing - popMargin));
            outRect.right = (int) (popMargin - (pos % spanCount) * (spacing - popMargin));
        }
    }
}
