/*
 * Draws solid divider bars between the items of a RecyclerView driven by a LinearLayoutManager,
 * and reserves the space they occupy. getItemOffsets adds mLineWidth pixels after each item: to
 * the right for horizontal lists, below for any other orientation. onDraw then fills exactly that
 * gap with a rectangle in mLineColor, shortened at both ends by the start and end paddings. The
 * orientation passed in should match the layout manager's, since both the cast and the side that
 * gets the gap depend on it.
 */
package com.alibaba.android.luffy.biz.home.feed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;


/**
 * Description: 为 RecyclerView 添加分割线 ItemDecoration
 */
public class LinearRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only HORIZONTAL and VERTICAL draw a bar; any other value still reserves bottom space in
     * getItemOffsets but leaves it empty.
     */
    private int mOrientation;//方向(取决于列表的布局方向),这里只做了两个方向上的值,参照LinearLayoutManager
    private Paint mPaint;//绘制分割线的画笔
    private int mLineWidth;//分割线的宽度(Item之间的空间)

    private int mLineStartPadding = 0;// 某一个方向的分割线起点 padding
    private int mLineEndPadding = 0;// 某一个方向的分割线终点 padding

    private int mLineColor;//分割线的颜色

    /**
     * Constructor
     *
     * @param orientation LinearLayoutManager.HORIZONTAL或者LinearLayoutManager.VERTICAL
     */
    public LinearRecyclerViewItemDecoration(int orientation,
            int lineStartPadding, int lineEndPadding,
            int lineWidth, int lineColor) {
        mOrientation = orientation;
        mLineColor = lineColor;
        mLineWidth = lineWidth;
        mLineStartPadding = lineStartPadding;
        mLineEndPadding = lineEndPadding;
        // Paint fills by default and drawRect fills the rectangle, so bar thickness comes from the
        // rectangle size, not this stroke width.
        mPaint = new Paint();
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(mLineWidth);
    }

    /**
     * 作用：绘制分割线
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // A horizontal list places items side by side, so its divider is a vertical bar after each
        // item.
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            drawVerticalLine(c, parent, state);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawHorizontalLine(c, parent, state);
        }
    }

    /**
     * 绘制横向分割线
     */
    public void drawHorizontalLine(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With width 1080, left and right padding 16, and start and end padding 20, the bar runs
        // from x=36 to x=1044.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Every attached child gets a bar, including the last one, matching the offset given to
        // each item.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // The bar starts just past the child's bottom margin, inside the gap that
            // getItemOffsets reserved.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mLineWidth;
            c.drawRect(left + mLineStartPadding, top, right - mLineEndPadding, bottom, mPaint);
        }
    }

    /**
     * 绘制垂直分割线
     */
    public void drawVerticalLine(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // This mirrors drawHorizontalLine on the other axis: the bar begins after the right
            // margin and is mLineWidth wide.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mLineWidth;
            c.drawRect(left, top + mLineStartPadding, right, bottom - mLineEndPadding, mPaint);
        }
    }

    /**
     * 作用：指定分割线尺寸
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        ((LinearLayoutManager) parent.getLayoutManager()).findLastVisibleItemPosition();
        // This runs for every item, including the last, so the list ends with one trailing gap of
        // mLineWidth.
        int offset = mLineWidth;

        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, offset, 0);//右边的距离就是Item之间的"空间"了
        } else {
            outRect.set(0, 0, 0, offset);//bottom方向上空出这么些距离来做为分隔线
        }

    }
}
