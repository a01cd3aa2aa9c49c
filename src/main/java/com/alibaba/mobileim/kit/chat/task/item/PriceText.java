package com.alibaba.mobileim.kit.chat.task.item;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The price of the goods card: "¥" in the small size, then the price, standing on the line
 * bottomPadding above y (the bottom of the picture beside it).
 */
public class PriceText extends Text {

    private static final String CURRENCY = "\u00a5";

    private final float symbolSize;
    private final float bottomPadding;

    public PriceText(int color, float x, float y, String text, float textSize, float lineSpacing, float maxLineWidth,
            float symbolSize, float bottomPadding) {
        super(color, x, y, text, textSize, lineSpacing, maxLineWidth);
        this.symbolSize = symbolSize;
        this.bottomPadding = bottomPadding;
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        float baseline = y - bottomPadding;
        paint.setTextSize(symbolSize);
        canvas.drawText(CURRENCY, x, baseline, paint);
        float left = x + paint.measureText(CURRENCY);
        paint.setTextSize(textSize);
        canvas.drawText(text, left, baseline, paint);
    }
}
