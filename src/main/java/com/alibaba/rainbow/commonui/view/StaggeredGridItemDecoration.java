/*
 * Spacing decoration for StaggeredGridLayoutManager lists that sets offsets only for items that
 * are not full span. Each such item gets half the spacing on both sides, and the first and last
 * columns add another half plus edgeExtra on their outer side. The top gap is firstLinePadding for
 * the first spanCount items after the headers and rowSpacing for the rest.
 */
package com.alibaba.rainbow.commonui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class StaggeredGridItemDecoration extends RecyclerView.ItemDecoration {

  private int spacing;
  private int edgeExtra; // 左右两侧的列额外增加的距离。
  private final int rowSpacing;

  private int spanCount;
  private final int headerCount;
  private int firstLinePadding;


  public StaggeredGridItemDecoration(
    int spacing, int rowSpacing, int spanCount, int headerCount) {
    this.spacing = spacing;
    this.rowSpacing = rowSpacing;
    this.spanCount = spanCount;
    this.headerCount = headerCount;
  }
  public StaggeredGridItemDecoration(
      int spacing, int rowSpacing, int spanCount, int headerCount, int edgeExtra) {
    this.spacing = spacing;
    this.rowSpacing = rowSpacing;
    this.spanCount = spanCount;
    this.headerCount = headerCount;
    this.edgeExtra = edgeExtra;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Items with other layout params, and full-span items such as headers, keep an untouched
    // outRect.
    if (!(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
      return;
    }
    StaggeredGridLayoutManager.LayoutParams layoutParams =
        (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
    if (layoutParams.isFullSpan()) {
      return;
    }
    int position = parent.getChildAdapterPosition(view);
    int column = layoutParams.getSpanIndex();

    // With spacing 10, edgeExtra 4 and two columns, column 0 gets left 14 and right 5 and column 1
    // gets left 5 and right 14, leaving 10 between them.
    int height = spacing / 2;
    outRect.left = height;
    outRect.right = height;
    // This uses the adapter position, not the layout row. With headerCount 1 and spanCount 2,
    // positions 1 and 2 take firstLinePadding, which stays 0 until its setter is called.
    outRect.top = position - headerCount < spanCount ? firstLinePadding : rowSpacing;

    if (column == 0) {
      // 第一列 item 外边距
      outRect.left += height + edgeExtra;
    } else if (column == spanCount - 1) {
      // 最后一列 item 外边距
      outRect.right += height + edgeExtra;
    }
  }

  public void setFirstLinePadding(int padding) {
    firstLinePadding = padding;
  }
}
