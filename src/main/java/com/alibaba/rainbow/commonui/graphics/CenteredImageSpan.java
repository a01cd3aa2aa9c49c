/*
 * An ImageSpan that centers its drawable vertically in the line instead of resting it on the
 * baseline. getSize returns the drawable's right bound as the advance width and, when given font
 * metrics, rewrites them around the drawable's middle. draw then places the drawable midway
 * between the line's top and bottom.
 */
package com.alibaba.rainbow.commonui.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public CenteredImageSpan(BitmapDrawable b) {
        super(b);
    }

    public CenteredImageSpan(Context context, Bitmap b, int size) {
        super(context, b);
        if (size > 0) {
            getDrawable().setBounds(0, 0, size, size);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Example: top 0, bottom 60 and a drawable 40 tall give (60 - 0 - 40) / 2 + 0 = 10,
        // leaving 10 px above and 10 below.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // A quarter of the font height on each side of the drawable's middle. Example: font
            // height 40 and drawable height 60 give centerY 10, top 20 and bottom 40, so ascent
            // becomes -40 and descent 20.
            int centerY = fontHeight / 4;
            int top = drHeight / 2 - centerY;
            int bottom = drHeight / 2 + centerY;
            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // Matches the drawable width when its left bound is 0, as the size constructor sets it.
        return rect.right;
    }

}
