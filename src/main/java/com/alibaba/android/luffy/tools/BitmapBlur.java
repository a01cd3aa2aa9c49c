/*
 * doBlur picks the bitmap to work on, reads its pixels into an int array and runs three passes.
 * Each pass is a horizontal boxBlur followed by a vertical one, and the two alternate between the
 * pix and tmp arrays. It then writes the pixels back. boxBlur slides a window of 2r+1 samples
 * along each row or column, keeping running sums for each channel. Pixels past the edges repeat
 * the border pixel. index maps a line and a position to the row-major array.
 */
package com.alibaba.android.luffy.tools;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in Java with a box blur of the given radius, run three times (close to a
 * gaussian). canReuseInBitmap blurs the given bitmap in place; otherwise a copy is blurred.
 */
public class BitmapBlur {

    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null) {
            return null;
        }
        // A copy is made when reuse is not allowed or the bitmap is immutable, so sentBitmap
        // itself is left unchanged.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the chosen bitmap without blurring it, which may be a copy.
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // The horizontal step writes into tmp and the vertical step writes back into pix, so
            // each pass ends with its result in pix.
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, green = 0, blue = 0;
            int count = 0;
            // Fills the window for position 0 with edge clamping. For r = 2 it samples indexes 0,
            // 0, 0, 1 and 2, so count is always 2r+1, here 5.
            for (int i = -r; i <= r; i++) {
                int c = in[index(line, Math.min(Math.max(i, 0), len - 1), w, horizontal)];
                a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                // Each channel is the integer average of the window. Alpha is read with an
                // unsigned shift so that it stays within 0..255.
                out[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count));
                // Slides the window one step: the sample at i-r leaves and the sample at i+r+1
                // enters, both clamped to the line.
                int outC = in[index(line, Math.max(i - r, 0), w, horizontal)];
                int inC = in[index(line, Math.min(i + r + 1, len - 1), w, horizontal)];
                a += (inC >>> 24) - (outC >>> 24);
                red += ((inC >> 16) & 0xff) - ((outC >> 16) & 0xff);
                green += ((inC >> 8) & 0xff) - ((outC >> 8) & 0xff);
                blue += (inC & 0xff) - (outC & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // For vertical passes, i is the row and line is the column.
        return horizontal ? line * w + i : i * w + line;
    }
}
