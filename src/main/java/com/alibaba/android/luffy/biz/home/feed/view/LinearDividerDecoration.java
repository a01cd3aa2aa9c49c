/*
 * Draws a divider drawable, by default the theme's listDivider, between the children of a
 * RecyclerView that uses a LinearLayoutManager, and reserves space for it through getItemOffsets.
 * For a VERTICAL list onDraw calls drawHorizontalDivider, which places a line along the bottom of
 * each child; for HORIZONTAL it calls drawVerticalDivider, which places a line at each child's
 * right edge. Which positions get a line is narrowed by firstDecorationPosition, the optional
 * DrawDecorationCallback and, for vertical lists, by skipping FenceHistoryHolder rows.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.biz.feedadapter.FeedRecycleViewAdapter;

public class LinearDividerDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable divider;
    private final Rect bounds = new Rect();
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    private boolean firstLineVisible = true;
    /**
     * Adapter positions below this get no line in vertical lists; with the default of 1, position
     * 0 never does.
     */
    private int firstDecorationPosition = 1; // 默认cell位置都是从1开始

    private int orientation;
    private DrawDecorationCallback decorationCallback;

    public LinearDividerDecoration(Context context, int orientation) {
        final TypedArray styledAttrs = context.obtainStyledAttributes(ATTRS);
        divider = styledAttrs.getDrawable(0);
        styledAttrs.recycle();
        setOrientation(orientation);
    }

    @SuppressLint("NewApi")
    private void drawVerticalDivider(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;

        //noinspection AndroidLintNewApi - NewApi lint fails to handle overrides.
        if (parent.getClipToPadding()) {
            // With clipToPadding the lines span only the padded area and the canvas is clipped to
            // it; otherwise they span the full height of the RecyclerView.
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // Child index i is mapped to adapter position position + i, which assumes children are
        // laid out in adapter order; when the first visible item is 0, child 0 is skipped, so item
        // 0 gets no line.
        for (int i = position == 0 ? 1 : 0; i < childCount; i++) {
            if (decorationCallback == null || decorationCallback.canDrawDecoration(position + i)) {
                final View child = parent.getChildAt(i);
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
                final int right = bounds.right + Math.round(ViewCompat.getTranslationX(child));
                final int left = right - divider.getIntrinsicWidth();
                // Left and right margins inset the line, while top and bottom margins extend it
                // beyond the top and bottom bounds.
                divider.setBounds(left + marginLeft, top - marginTop, right - marginRight, bottom + marginBottom);
                divider.draw(canvas);
            }
        }
        canvas.restore();

    }

    @SuppressLint("NewApi")
    private void drawHorizontalDivider(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;
        //noinspection AndroidLintNewApi - NewApi lint fails to handle overrides.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // Starts at the child index of firstDecorationPosition: first visible position 0 with
        // firstDecorationPosition 1 gives i = 1, so item 0 gets no line; once the first visible
        // position is 3, every child from index 0 is considered.
        for (int i = position < firstDecorationPosition ? firstDecorationPosition - position : 0; i < childCount; i++) {
            if (decorationCallback == null || decorationCallback.canDrawDecoration(position + i)) {
                final View child = parent.getChildAt(i);
                if (parent.getChildViewHolder(child) instanceof FeedRecycleViewAdapter.FenceHistoryHolder) {
                    continue;
                }
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Adding the child's translationY keeps the line attached to a row while it
                // animates; the line fills the last intrinsic-height pixels of the decorated
                // bounds, the space getItemOffsets reserved below the row.
                final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                final int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left + marginLeft, top - marginTop, right - marginRight, bottom + marginBottom);
                divider.draw(canvas);
            }
        }
        canvas.restore();

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            int dividerHeight = divider.getIntrinsicHeight();
            // A drawable with no intrinsic height reports a negative value, in which case the gap
            // is marginTop + marginBottom; margins 4 and 6 leave a 10 px gap. Offsets are reserved
            // for every item, including those onDraw skips.
            outRect.set(0, 0, 0, dividerHeight < 0 ? marginTop + marginBottom : dividerHeight);
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager the cast to LinearLayoutManager in the draw methods would fail,
        // so nothing is drawn.
        if (parent.getLayoutManager() == null) {
            return;
        }

        if (orientation == VERTICAL) {
            drawHorizontalDivider(c, parent);
        } else {
            drawVerticalDivider(c, parent);
        }
    }

    public void setDrawDecorationCallback(DrawDecorationCallback callback) {
        decorationCallback = callback;
    }

    public void setDrawable(@NonNull Drawable drawable) {
        // Checked at runtime as well, because @NonNull is only an annotation.
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        divider = drawable;
    }

    public void setFirstDecorationPosition(int position) {
        firstDecorationPosition = position;
    }

    /**
     * 第一个cell的上部横线是否显示
     */
    public void setFirstLineVisiable(boolean visiable) {
        firstLineVisible = visiable;
    }

    public void setLineMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginRight = right;
        marginTop = top;
        marginBottom = bottom;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    public interface DrawDecorationCallback {
        boolean canDrawDecoration(int position);
    }
}
