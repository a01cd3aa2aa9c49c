/*
 * RecyclerView for the user home that limits downward scrolling on a staggered grid and paints a
 * vertical white-to-gray gradient near its top. setAdapter and setLayoutManager keep their own
 * references, which canScrollVertically reads to find the last fully visible item. onMeasure
 * rebuilds the gradient shader and stroke width from the measured size, and onDraw draws with that
 * paint after the default drawing.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

public class UserMainRecyclerView extends RecyclerView {
    private Paint gradientPaint;
    /**
     * 30dp in pixels, the end y of both the gradient and the drawn line.
     */
    private int gradientHeight;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    public UserMainRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initGradient();
    }

    private void initGradient() {
        gradientHeight = SystemUtils.dp2px(RBApplication.getInstance(), 30);
        gradientPaint = new Paint();
    }

    // Downward scrolling stops once the last row of the staggered grid is fully visible
    @Override
    public boolean canScrollVertically(int direction) {
        // Upward checks, layout managers other than a staggered grid, and a missing adapter all
        // fall back to the default answer.
        if (direction < 0 || !(layoutManager instanceof StaggeredGridLayoutManager) || adapter == null) {
            return super.canScrollVertically(direction);
        }
        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
        // Passing null lets the manager allocate an array with one entry per span.
        int[] lastItems = staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(null);
        if (lastItems == null) {
            return super.canScrollVertically(direction);
        }
        // Keeps the largest position across spans; starting at 0 means -1 entries for spans with
        // nothing fully visible are ignored.
        int lastItem = 0;
        for (int item : lastItems) {
            if (item > lastItem) {
                lastItem = item;
            }
        }
        // Downward scrolling continues only while the furthest fully visible item comes before the
        // last span-count items. With 10 items and 2 spans the threshold is 8: a maximum of 7
        // returns true, while 8 or 9 returns false.
        return lastItem < adapter.getItemCount() - staggeredGridLayoutManager.getSpanCount();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        c.drawLine(0, 0, getMeasuredWidth(), gradientHeight, gradientPaint);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Shader and stroke width depend on the measured width, so they are recreated on every
        // measure; onDraw uses whatever the last measure set.
        Shader shader = new LinearGradient(0, 0, 0, gradientHeight, Color.WHITE, 0xfff2f4f5,
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(shader);
        gradientPaint.setStrokeWidth(getMeasuredWidth());
    }

    @Override
    public void setAdapter(RecyclerView.Adapter newAdapter) {
        super.setAdapter(newAdapter);
        // Stored for canScrollVertically.
        adapter = newAdapter;
    }

    @Override
    public void setLayoutManager(@Nullable RecyclerView.LayoutManager newManager) {
        super.setLayoutManager(newManager);
        // Stored for canScrollVertically's staggered-grid check.
        layoutManager = newManager;
    }
}
