/*
 * Draws a goods card. onDraw fills a rounded rectangle of bgColor at x, y, sized width by height.
 * It then has each added Weight draw itself on the same canvas and paint in adding order, so later
 * parts paint over earlier ones.
 */
package com.alibaba.mobileim.kit.chat.task.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods card's background, a rounded rectangle of one colour, and the parts drawn on it in
 * the order they were added.
 */
public class Container extends Weight {

    public int width;
    public int height;
    private final int bgColor;
    private final float radius;
    private final List<Weight> weights = new ArrayList<Weight>();

    public Container(int width, int height, int bgColor, float x, float y, float radius) {
        super(x, y);
        this.width = width;
        this.height = height;
        this.bgColor = bgColor;
        this.radius = radius;
    }

    public void addWeight(Weight weight) {
        weights.add(weight);
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), radius, radius, paint);
        // Every child gets the same Paint in whatever state the previous draw left it, so each
        // part sets the colour, style and size it needs.
        for (Weight weight : weights) {
            weight.onDraw(canvas, paint);
        }
    }
}
