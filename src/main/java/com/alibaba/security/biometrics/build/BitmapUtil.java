/*
 * Stateless bitmap helpers, each returning null for a null input: copy to ARGB_8888, encode to
 * bytes, crop with scaling, and rotate.
 */
package com.alibaba.security.biometrics.build;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * 位图裁剪、缩放、旋转与压缩
 */
public class BitmapUtil {

    /** 复制一份 ARGB_8888 位图，与原图的回收无关 */
    public static Bitmap toBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The copy is immutable, since false is passed for mutable.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is passed through unchanged; lossless formats such as PNG ignore it.
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /** 从 (x, y) 裁出 width x height 的区域并按 scale 缩放，区域超出图片时收进图片内 */
    public static Bitmap cropAndScale(Bitmap bitmap, int x, int y, int width, int height, float scale) {
        if (bitmap == null) {
            return null;
        }
        // On a 100x80 bitmap, x = 90 with width 30 keeps x at 90 and cuts width to 10, x = -5
        // becomes 0, and the floor of 1 keeps createBitmap from ever getting a zero size.
        x = Math.max(0, Math.min(x, bitmap.getWidth() - 1));
        y = Math.max(0, Math.min(y, bitmap.getHeight() - 1));
        width = Math.max(1, Math.min(width, bitmap.getWidth() - x));
        height = Math.max(1, Math.min(height, bitmap.getHeight() - y));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Any multiple of 360, including 0 and -360, returns the same instance, so callers must
        // not expect a new bitmap.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
