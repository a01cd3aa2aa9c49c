/*
 * Draws a horizontal or vertical divider whose direction follows the view's own shape, with
 * optional end margins painted in a separate margin color. Colors and margins come from XML
 * attributes, and setMargin changes the margins later. setBackgroundColor is redirected to recolor
 * the line instead of the view background.
 */
package com.taobao.qui.cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.taobao.qui.R;

/**
 * （分割线）
 */
public class CeDivider extends View {
    private Paint paint;
    private int dividerColor;
    private int marginStart;
    private int marginEnd;

    private int marginColor;

    public CeDivider(Context context) {
        this(context, null);
    }

    public CeDivider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CeDivider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CeDivider);
        // Margins are pixel sizes defaulting to 0, in which case the whole length is drawn in the
        // divider color.
        marginStart = typedArray.getDimensionPixelSize(R.styleable.CeDivider_margin_start, 0);
        marginEnd = typedArray.getDimensionPixelSize(R.styleable.CeDivider_margin_end, 0);
        dividerColor = typedArray.getColor(R.styleable.CeDivider_qui_divider_color, Color.parseColor("#dcdde3"));
        marginColor = typedArray.getColor(R.styleable.CeDivider_margin_color, Color.WHITE);
        typedArray.recycle();
    }

    /**
     * 绘制每一段线。
     */
    private void drawSegment(Canvas canvas, int color, int startX, int startY, int endX, int endY) {
        paint.setColor(color);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制分割线中各个部分
        if (getWidth() >= getHeight()) {
            // 横向
            paint.setStrokeWidth(getHeight());
            // 中间长的部分
            drawSegment(canvas, dividerColor, marginStart, 0, getWidth() - marginEnd, 0);
            // 左右两端的间距
            drawSegment(canvas, marginColor, 0, 0, marginStart, 0);
            drawSegment(canvas, marginColor, getWidth() - marginEnd, 0, getWidth(), 0);
        } else {
            // 竖向
            paint.setStrokeWidth(getWidth());
            // 中间长的部分
            drawSegment(canvas, dividerColor, 0, marginStart, 0, getHeight() - marginEnd);
            // 上下两端的间距
            drawSegment(canvas, marginColor, 0, 0, 0, marginStart);
            drawSegment(canvas, marginColor, 0, getHeight() - marginEnd, 0, getHeight());
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // The usual background call recolors the line instead; the view's real background is not
        // touched by this method.
        this.dividerColor = color;
        invalidate();
    }

    /**
     * 设置分割线两端的间距。
     */
    public void setMargin(int start, int end) {
        marginStart = start;
        marginEnd = end;

        // Only invalidate is needed, since margins change drawing but not size.
        invalidate();
    }
}
