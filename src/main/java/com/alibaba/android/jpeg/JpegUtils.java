/*
 * Exposes one native JPEG compression call; the static block loads the jpeg library and then
 * native-lib before any native method can run.
 */
package com.alibaba.android.jpeg;

import android.graphics.Bitmap;

public class JpegUtils {

    public static final int DEFAULT_QUALITY = 60;

    static {
        System.loadLibrary("jpeg");
        System.loadLibrary("native-lib");
    }
    public static native boolean compressBitmap(Bitmap bitmap, int quaity, int optimizeCoding, String outPath, int depth);
}
