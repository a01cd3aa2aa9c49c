/*
 * Draws one line of text whose top sits at y. When a positive maxLineWidth is exceeded, the line
 * is cut and ends in "...". PriceText reuses its colour, size and text fields.
 */
package com.alibaba.mobileim.kit.chat.task.item;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One line of text of the goods card, whose top is at y; text wider than maxLineWidth ends in
 * "...".
 */
public class Text extends Weight {

    private static final String ELLIPSIS = "...";

    public float maxLineWidth;
    protected final int color;
    protected final String text;
    protected final float textSize;
    protected final float lineSpacing;

    public Text(int color, float x, float y, String text, float textSize, float lineSpacing, float maxLineWidth) {
        super(x, y);
        this.color = color;
        this.text = text == null ? "" : text;
        this.textSize = textSize;
        this.lineSpacing = lineSpacing;
        this.maxLineWidth = maxLineWidth;
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(textSize);
        String shown = text;
        // E.g. with a limit of 100 px and an ellipsis 12 px wide, breakText keeps as many
        // characters as fit in 88 px and "..." is appended; a limit of 0 or less never cuts.
        if (maxLineWidth > 0 && paint.measureText(shown) > maxLineWidth) {
            int count = paint.breakText(shown, true, maxLineWidth - paint.measureText(ELLIPSIS), null);
            shown = shown.substring(0, Math.max(0, count)) + ELLIPSIS;
        }
        // ascent() is negative, so subtracting it moves the baseline down until the glyph tops
        // reach y; lineSpacing then adds extra space above.
        canvas.drawText(shown, x, y - paint.ascent() + lineSpacing, paint);
    }
}
