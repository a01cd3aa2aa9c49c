/*
 * Draws a grid overlay that splits the view into gridCount equal columns and rows, but only while
 * show is true. onMeasure caches the view size and the cell size, onDraw reads those cached
 * values, and setShow flips the flag and asks for a redraw.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

public class GridLineView extends View {
    /**
     * Cells per side, so gridCount - 1 lines are drawn each way. It divides the size in onMeasure,
     * so it must never be zero.
     */
    private int gridCount = 3;
    private int viewWidth;
    private int viewHeight;
    private int cellWidth;
    private int cellHeight;

    private boolean show = false;
    public boolean isShow() {
        return show;
    }

    private Paint paint = new Paint();

    public GridLineView(Context context) {
        this(context, null);
    }

    public GridLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(RBApplication.getInstance(), R.color.white_alpha_50_color));
        paint.setStrokeWidth(SystemUtils.dp2pxFloat(RBApplication.getInstance(), 0.3f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!show) {
            return;
        }

        // With 3 cells and a 1080 px width, cellWidth is 360, so vertical lines fall at x = 360
        // and x = 720, and likewise for rows.
        for (int i = 1; i < gridCount; i++) {
            int y = i * cellHeight;
            int x = i * cellWidth;
            canvas.drawLine(0, y, viewWidth, y, paint);
            canvas.drawLine(x, 0, x, viewHeight, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Integer division puts any remainder in the last cell: a 1000 px width gives lines at 333
        // and 666, leaving 334 px on the right.
        cellWidth = viewWidth / gridCount;
        cellHeight = viewHeight / gridCount;
    }

    public void setShow(boolean show) {
        this.show = show;
        // A redraw is needed because onDraw checks show on every pass.
        invalidate();
    }
}
