package com.alibaba.mobileim.fundamental.widget.image.feature.load;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Draws the bitmap of a wrapped BitmapDrawable through a weak reference, keeping the wrapped drawable's bounds,
 * so the bitmap can still be reclaimed when memory is short.
 */
public class RecyclableBitmapDrawable extends BitmapDrawable {
    private static final String TAG = "RecyclableBitmapDrawable";
    private WeakReference<Bitmap> reference;
    private Rect mBounds;

    public RecyclableBitmapDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Only a BitmapDrawable yields a bitmap. Otherwise the reference stays null and draw
            // paints nothing.
            this.reference = new WeakReference<Bitmap>(((BitmapDrawable) drawable).getBitmap());
            mBounds = drawable.getBounds();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (null != reference) {
            Bitmap bitmap = this.reference.get();
            if (null != bitmap) {
                Log.i(TAG, "没有被回收");
                // The bitmap is drawn at its own pixel size from the origin, not scaled to the
                // bounds. Once it is collected, nothing is drawn.
                canvas.drawBitmap(bitmap, null, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()) , null);
            }
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        // When the wrapped drawable's bounds are known, the passed bounds are ignored and those are applied instead.
        super.setBounds(mBounds != null ? mBounds : bounds);
    }
}
