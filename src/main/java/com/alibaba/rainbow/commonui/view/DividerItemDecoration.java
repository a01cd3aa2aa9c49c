/*
 * RecyclerView grid decoration that reserves gaps between items in getItemOffsets and paints them
 * in onDraw with one solid-color drawable. Each item's column is found from (position + 1 +
 * leadingOffset) % spanCount, where a result of 0 marks the last column. The last column gets no
 * right-hand gap and no vertical line. Gap sizes start at 1 pixel and can be changed through the
 * setters. Square mode (the default) gives every item a right and bottom gap, while the other mode
 * splits the horizontal gap between neighbours.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One drawable is shared by every divider; its bounds are reset before each draw call.
     */
    private final ColorDrawable divider;
    private int dividerWidth;
    private int dividerHeight;
    private final int spanCount;
    private int leadingOffset;
    private boolean isSquare = true;

    public DividerItemDecoration(Context context, int spanCount) {
        this(context, spanCount, 0xFFF2F4F5);
    }

    public DividerItemDecoration(Context context, int spanCount, int color) {
        this(context, spanCount, color, 0);
    }


    public DividerItemDecoration(Context context, int spanCount, int color, int leadingOffset) {
        this.divider = new ColorDrawable(color);
        this.dividerWidth = 1;
        this.dividerHeight = 1;
        this.spanCount = spanCount;
        this.leadingOffset = leadingOffset;
    }

    /**
     * 绘制水平的item间分割线
     */
    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        // Fewer than two attached children means no lines are drawn at all.
        int childCount = parent.getChildCount();
        if(childCount <= 1) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int top = child.getBottom() + params.bottomMargin;
            // The strip runs dividerWidth past the right margin so it also fills the corner where
            // it meets the vertical line of the next column.
            int right = child.getRight() + params.rightMargin + dividerWidth;
            // Each horizontal line is dividerHeight tall and sits directly under the child's
            // bottom margin, inside the bottom offset reserved in getItemOffsets.
            int bottom = child.getBottom() + params.bottomMargin + dividerHeight;

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        int count = parent.getAdapter().getItemCount();

        if(childCount <= 1) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            //除去最后一列
            if ((position + 1 + leadingOffset) % spanCount != 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The vertical line fills the dividerWidth gap to the right of the child and spans
                // the child's height including its top and bottom margins.
                int left = child.getRight() + params.rightMargin;
                int top = child.getTop() - params.topMargin;
                int right = child.getRight() + params.rightMargin + dividerWidth;
                int bottom = child.getBottom() + params.bottomMargin;

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    @NonNull
    public static DividerItemDecoration createDefault(Context context, int spanCount) {
        return new DividerItemDecoration(context, spanCount);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);

        if (isSquare) {

            // For spanCount 3, position 5 gives (5 + 1) % 3 = 0, so it is in the last column and
            // gets only a bottom gap.
            if ((position + 1 + leadingOffset) % spanCount == 0) {
                // 最后一列
                outRect.set(0, 0, 0, dividerHeight);

            } else {
                // 不是最后一列
                outRect.set(0, 0, dividerWidth, dividerHeight);
            }
            return;
        }
        //第一列
        if ((position + 1 + leadingOffset) % spanCount == 1) {
            outRect.left = 0;
            outRect.top = 0;
            outRect.right = dividerWidth;
            outRect.bottom = dividerHeight;
        }else if((position + 1+ leadingOffset) % spanCount > 1) {
            //已经在第二列或者往后
            outRect.left=dividerWidth/2;
            outRect.top = 0;
            outRect.right = dividerWidth/2;
            outRect.bottom = dividerHeight;
        }else {
            //最后一列
            outRect.left=dividerWidth;
            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Horizontal lines are drawn before vertical ones, and both are drawn beneath the children
        // because this runs in onDraw.
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

    }

    /**
     * Set the divider height between items
     */
    public void setDividerHeight(int height) {
        // Neither setter triggers a redraw; the new sizes apply the next time offsets and dividers
        // are computed.
        dividerHeight = height;
    }

    /**
     * Set the divider width between items
     */
    public void setDividerWidth(int width) {
        dividerWidth = width;
    }

    public void setIsSquare(boolean isSquare) {
        // This is read on the next getItemOffsets call; onDraw uses the same lines in either mode.
        this.isSquare = isSquare;
    }

}
