/*
 * Draws a solid line of fixed thickness after each child of a list laid out by
 * LinearLayoutManager: below items in a vertical list, to their right in a horizontal one.
 * getItemOffsets reserves exactly thickness pixels on that side, and onDraw paints the line into
 * that gap, shortened by startOffset and endOffset along its length.
 */
package com.alibaba.android.luffy.biz.home.feed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LineItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private int thickness;
    private int startOffset = 0;
    private int endOffset = 0;
    private int color;
    private Paint paint;

    /**
     * thickness is in pixels and sets both the reserved gap and the stroke width. color is applied
     * once to the single shared paint.
     */
    public LineItemDecoration(int orientation, int startOffset, int endOffset, int thickness, int color) {
        this.orientation = orientation;
        this.color = color;
        this.thickness = thickness;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.paint = new Paint();
        this.paint.setColor(this.color);
        this.paint.setStrokeWidth(this.thickness);
    }

    /**
     * The line spans the list's width inside its padding, minus startOffset on the left and
     * endOffset on the right, starting at the child's bottom plus its bottom margin. For example,
     * with zero padding, width 1080, offsets 30 and 30, thickness 2 and a child bottom of 400, it
     * draws the rect (30, 400, 1050, 402).
     */
    public void drawHorizontalLine(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + thickness;
            canvas.drawRect(left + startOffset, top, right - endOffset, bottom, paint);
        }
    }


    /**
     * The same layout turned sideways: the line sits right of each child, inside the vertical
     * padding, shortened by startOffset at the top and endOffset at the bottom.
     */
    public void drawVerticalLine(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + thickness;
            canvas.drawRect(left, top + startOffset, right, bottom - endOffset, paint);
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int firstPos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        int lastPos = ((LinearLayoutManager) parent.getLayoutManager()).findLastVisibleItemPosition();
        int size = this.thickness;
        if (this.orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, size, 0);
        } else {
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int firstPos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (this.orientation == LinearLayoutManager.HORIZONTAL) {
            drawVerticalLine(canvas, parent, state);
        } else if (this.orientation == LinearLayoutManager.VERTICAL){
            drawHorizontalLine(canvas, parent, state);
        }

    }
}
