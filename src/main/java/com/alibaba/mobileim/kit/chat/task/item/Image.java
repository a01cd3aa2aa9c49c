/*
 * Draws a bitmap scaled from its full size into the width x height box at x, y; a null or recycled
 * bitmap is skipped, since drawing a recycled bitmap throws.
 */
package com.alibaba.mobileim.kit.chat.task.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A picture of the goods card, scaled into width x height at x, y.
 */
public class Image extends Weight {

    public int width;
    public int height;
    private final Bitmap bitmap;

    public Image(int width, int height, Bitmap bitmap, float x, float y) {
        super(x, y);
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The source rect covers the whole bitmap and the target is the fixed box, so the aspect
        // ratio is not kept.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(x, y, x + width, y + height), paint);
    }
}
