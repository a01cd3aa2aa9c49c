package com.alibaba.mobileim.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files of the IM kit: images decoded from and written to its folders.
 */
public class IMFileTools {

    private static final String TAG = "IMFileTools";

    /** The largest side a decoded image keeps by default. */
    private static final int BEST_SIZE = 1280;

    public static Bitmap decodeBitmap(String path) {
        return decodeBitmap(path, null);
    }

    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            WxLog.e(TAG, "decodeBitmap out of memory: " + path);
            return null;
        }
    }

    public static Bitmap decodeBitmap(byte[] data) {
        return decodeBitmap(data, null);
    }

    public static Bitmap decodeBitmap(byte[] data, BitmapFactory.Options options) {
        if (data == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            WxLog.e(TAG, "decodeBitmap out of memory: " + data.length + " bytes");
            return null;
        }
    }

    /** Decodes the image at {@code path} sampled down so its larger side is near 1280 px. */
    public static Bitmap decodeBitmapWithBestSampleSize(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= BEST_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decodeBitmap(path, options);
    }

    public static Bitmap readBitmap(String path) {
        return new File(path).isFile() ? decodeBitmap(path) : null;
    }

    /** A new, empty image file in the folder {@code dir}; null when it can't be made. */
    public static File createImageFile(String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
            return file;
        } catch (IOException e) {
            WxLog.e(TAG, "createImageFile " + dir, e);
            return null;
        }
    }

    /** Writes {@code data} to {@code dir}/{@code name}; answers whether it was written. */
    public static boolean writeFile(String dir, String name, byte[] data) {
        if (data == null) {
            return false;
        }
        File folder = new File(dir);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            WxLog.e(TAG, "writeFile " + name, e);
            return false;
        }
    }

    /** Writes {@code bitmap} as {@code format} ("PNG" or "JPEG") to {@code dir}/{@code name}. */
    public static boolean writeBitmap(String dir, String name, Bitmap bitmap, String format) {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(dir);
        folder.mkdirs();
        Bitmap.CompressFormat compress = "PNG".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            return bitmap.compress(compress, 90, out);
        } catch (IOException e) {
            WxLog.e(TAG, "writeBitmap " + name, e);
            return false;
        }
    }
}
