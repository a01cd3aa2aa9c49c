/*
 * Converts between Bitmaps, NV21 frames, RGBA byte buffers, and JPEG or PNG bytes. The NV21 layout
 * used here is a full-size Y plane followed by interleaved V,U pairs, one pair per 2x2 pixel
 * block. nv21ToRgba throws on bad buffers. The other methods catch any Throwable raised in their
 * try block and print it; they then either leave the output partly written or return null.
 */
package com.alibaba.security.biometrics.build;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.alibaba.security.biometrics.face.auth.image.FaceImageUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * <pre>
 *
 * @tips 图片格式转换工具
 */
public class YuvUtil {
    /**
     * Fills the caller's nv21 array in place. It needs at least width*height*3/2 bytes for the
     * trimmed size, and writes past its end are skipped without error. With need_rotation the
     * bitmap is first turned 90 degrees, so width and height are taken from the rotated image.
     */
    public static void bitmapToNv21(byte[] nv21, Bitmap bitmap, boolean need_rotation) {
        Log.d("YUVUtil", "bitmap config is " + bitmap.getConfig().toString());
        try {
            if (need_rotation) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            int width = bitmap.getWidth(); // 获取位图的宽
            int height = bitmap.getHeight(); // 获取位图的高

            // Odd sizes are reduced by one so that every 2x2 block is complete. A 1-pixel
            // dimension becomes 0, and the method returns without writing.
            if (width % 2 == 1) {
                //由于每个block是由2*2个像素点组成的，所以对于奇数宽度或者高度来说，把它变成2的倍数编程偶数
                width = width - 1;
            }
            if (height % 2 == 1) {
                height = height - 1;
            }

            if (width <= 0 || height <= 0) {
                return;
            }

            int pixel_area = width * height; // 获取位图的像素数

            int[] pixel = new int[pixel_area]; // 申请一无符号整型数组，存放位图数据
            // The stride equals the trimmed width, so only the top-left width-by-height region is
            // read.
            bitmap.getPixels(pixel, 0, width, 0, 0, width, height); // 获取位图的像素值

            int y1 = 0, y_index = 0, uv_index = pixel_area; // 初始化相关变量
            int R, G, B, Y, U, V;
            for (int j = 0; j < height; ++j) {
                for (int i = 0; i < width; ++i, ++y1) {
                    // 获取RGB分量值
                    R = (pixel[y1] & 0xff0000) >> 16;
                    G = (pixel[y1] & 0x00ff00) >> 8;
                    B = (pixel[y1] & 0x0000ff) >> 0;
                    // Integer BT.601 coefficients, with +128 for rounding before the >>8. Example:
                    // white (255,255,255) gives Y 235, U 128 and V 128.
                    Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16; // RGB转换YUV
                    U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                    V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                    if (y_index < nv21.length) {
                        nv21[y_index++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y)); // 分别赋值第一块和第二块区域
                    }
                    // Because width is even, y1 has the same parity as i, so this picks the
                    // top-left pixel of each 2x2 block. Example: a 4x2 image writes Y to bytes 0-7
                    // and two V,U pairs to bytes 8-11.
                    if (j % 2 == 0 && y1 % 2 == 0) {
                        if (uv_index < nv21.length - 1) {
                            nv21[uv_index++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V)); // 第四块
                            nv21[uv_index++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U)); // 第三块
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Writes 4 bytes per pixel in R, G, B, A order with alpha 255. Each V,U pair is used for two
     * columns and two rows.
     */
    public static void nv21ToRgba(byte[] rgbBuf, byte[] yuv420sp, int width, int height) {
        int frameSize = width * height;

        if (rgbBuf == null) {
            throw new NullPointerException("buffer 'rgbBuf' is null");
        }
        if (rgbBuf.length < frameSize * 3) {
            throw new IllegalArgumentException("buffer 'rgbBuf' size "
                    + rgbBuf.length + " < minimum " + frameSize * 3);
        }

        if (yuv420sp == null) {
            throw new NullPointerException("buffer 'yuv420sp' is null");
        }

        if (yuv420sp.length < frameSize * 3 / 2) {
            throw new IllegalArgumentException("buffer 'yuv420sp' size "
                    + yuv420sp.length + " < minimum " + frameSize * 3 / 2);
        }

        int i = 0, y = 0;
        int uvp = 0, u = 0, v = 0;
        int y1192 = 0, r = 0, g = 0, b = 0;

        for (int j = 0, yp = 0; j < height; j++) {
            // Chroma row j>>1 starts after the Y plane, so image rows 0 and 1 both read the first
            // chroma row.
            uvp = frameSize + (j >> 1) * width;
            u = 0;
            v = 0;
            for (i = 0; i < width; i++, yp++) {
                y = (0xff & ((int) yuv420sp[yp])) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }

                // Fixed-point math with coefficients scaled by 1024; clamping to 262143, which is
                // 2^18-1, keeps each value >>10 within 0-255. Example: a Y byte of 235 with
                // neutral chroma gives 1192*219 = 261048, stored as 254.
                y1192 = 1192 * y;
                r = (y1192 + 1634 * v);
                g = (y1192 - 833 * v - 400 * u);
                b = (y1192 + 2066 * u);

                r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
                b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

                rgbBuf[yp * 4 + 0] = (byte) (r >> 10);
                rgbBuf[yp * 4 + 1] = (byte) (g >> 10);
                rgbBuf[yp * 4 + 2] = (byte) (b >> 10);
                rgbBuf[yp * 4 + 3] = (byte) 0xFF;
            }
        }
    }

    /**
     * Returns PNG bytes of the frame, or null if either the conversion or the compression fails.
     */
    public static byte[] yuvToPng(byte[] data, int width, int height) {
        try {
            Bitmap bitmap = FaceImageUtil.toBitmap(data, width, height);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            if (result) {
                return baos.toByteArray();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static byte[] yuvToJpeg(byte[] data, int width, int height, int quality) {
        try {
            YuvImage yuvByte = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream outputByte = new ByteArrayOutputStream();

            yuvByte.compressToJpeg(new Rect(0, 0, width, height), quality, outputByte);
            return outputByte.toByteArray();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static byte[] yuvToRotatedJpeg(byte[] data, final int width, final int height, int rotateDegree, int quality) {
        try {
            YuvImage yuvByte = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream outputByte = new ByteArrayOutputStream();

            // Without rotation the frame is compressed once at the requested quality. With
            // rotation it is first compressed at 100 and decoded back to a Bitmap, so the
            // requested quality is applied only when the rotated bitmap is compressed.
            if (rotateDegree == 0) {
                //不需要旋转
                yuvByte.compressToJpeg(new Rect(0, 0, width, height), quality, outputByte);
                return outputByte.toByteArray();
            } else {
                //需要旋转
                yuvByte.compressToJpeg(new Rect(0, 0, width, height), 100, outputByte);
                byte[] imageData = outputByte.toByteArray();
                Bitmap temp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                byte[] rotatedData = BitmapUtil.compressBitmap(BitmapUtil.rotateBitmap(temp, rotateDegree), Bitmap.CompressFormat.JPEG, quality);

                return rotatedData;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public static byte[] nv21ToJpeg(byte[] data, int width, int height, int quality) {
        try {
            // Pads a 3-byte-per-pixel row up to a multiple of 4; example: width 5 gives 15 % 4 =
            // 3, an offset of 1, and 21 bytes. Rows are sized as width*4 plus that offset, so the
            // buffer holds at least the width*height*4 bytes that an ARGB_8888 copy needs.
            int offset = width * 3 % 4;
            if (offset != 0) {
                offset = 4 - offset;
            }
            byte[] buf = new byte[height * (width * 4 + offset)];
            nv21ToRgba(buf, data, width, height);
            ByteBuffer buffer = ByteBuffer.wrap(buf);

            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            return BitmapUtil.compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, quality);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
