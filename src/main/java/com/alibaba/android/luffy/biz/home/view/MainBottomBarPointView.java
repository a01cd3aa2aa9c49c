/*
 * Draws one anti-aliased filled circle, centered in the view, whose color comes from the rainbow
 * styleable and whose radius follows the measured size.
 */
package com.alibaba.android.luffy.biz.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;

public class MainBottomBarPointView extends View {

    private int radius;
    private int centerX;
    private int centerY;
    private int color;
    private Paint paint = new Paint();

    public MainBottomBarPointView(Context context) {
        this(context, null);
    }

    public MainBottomBarPointView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainBottomBarPointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.rainbow);
        int count = a.getIndexCount();

        // Only attributes actually given are visited, so without the index-0 attribute, color
        // keeps its initial value of zero.
        for(int i=0; i<count; i++){
            int index = a.getIndex(i);
            switch (index){
                case 0:
                    color = a.getColor(index, context.getResources().getColor(R.color.main_bar_icon_color));
                    break;
            }
        }
        a.recycle();
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Center and radius come from onMeasure, so drawing relies on a measure pass having run
        // first.
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The radius is half the shorter side, so the circle fits: a 20 by 10 pixel view gives
        // radius 5, centered at (10, 5).
        radius = width > height ? height / 2 : width / 2;
        centerX = width / 2;
        centerY = height / 2;

    }
}
