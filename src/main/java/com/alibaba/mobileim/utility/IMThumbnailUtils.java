package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thumbnails of pictures to send or show: sampled decoding within a size, turning upright, the
 * crop and scale of a chat bubble's picture, and the picture type from its first bytes.
 */
public class IMThumbnailUtils {

    private static final String TAG = "IMThumbnailUtils";

    /** The longest side of a chat bubble's picture, in pixels. */
    private static final int THUMBNAIL_MAX_SIDE = 320;
    /** A picture longer than this many times its short side is cropped to it. */
    private static final int THUMBNAIL_MAX_RATIO = 3;

    /** "GIF", "JPG", "PNG", "BMP", "WEBP" from the data's signature, or "" when none fits. */
    public static String getType(byte[] data) {
        if (data == null || data.length < 4) {
            return "";
        }
        if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return "GIF";
        }
        if ((data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "JPG";
        }
        if ((data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "PNG";
        }
        if (data[0] == 'B' && data[1] == 'M') {
            return "BMP";
        }
        if (data.length >= 12 && data[0] == 'R' && data[1] == 'I' && data[8] == 'W' && data[9] == 'E') {
            return "WEBP";
        }
        return "";
    }

    /** The bitmap turned clockwise by degrees; the same bitmap for 0 or a failed turn. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            WxLog.e(TAG, "rotateBitmap", e);
            return bitmap;
        }
    }

    /** Options that decode the file at most maxPixels large, keeping its short side at least minSideLength. */
    public static BitmapFactory.Options generateBitmapOptionsSmartly(String path, int maxPixels, int minSideLength) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return smartOptions(options, maxPixels, minSideLength);
    }

    public static BitmapFactory.Options generateBitmapOptionsSmartly(byte[] data, int maxPixels, int minSideLength) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return smartOptions(options, maxPixels, minSideLength);
    }

    private static BitmapFactory.Options smartOptions(BitmapFactory.Options bounds, int maxPixels, int minSideLength) {
        int sample = 1;
        int w = bounds.outWidth;
        int h = bounds.outHeight;
        while (w > 0 && h > 0 && (long) (w / (sample * 2)) * (h / (sample * 2)) >= maxPixels
                && Math.min(w, h) / (sample * 2) >= minSideLength) {
            sample *= 2;
        }
        while (w > 0 && h > 0 && (long) (w / sample) * (h / sample) > maxPixels * 4L) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return options;
    }

    /** The file decoded within maxWidth x maxHeight, turned upright when rotate, and saved under fileName. */
    public static Bitmap getImageThumbnail(File file, int maxWidth, int maxHeight, String fileName, boolean rotate) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = boundsOptions(maxWidth, maxHeight, readBounds(file.getAbsolutePath()));
        Bitmap bitmap = IMFileTools.decodeBitmap(file.getAbsolutePath(), options);
        if (bitmap != null && rotate) {
            bitmap = rotateBitmap(bitmap, IMImageUtils.getOrientation(file.getAbsolutePath(), null, null));
        }
        save(bitmap, new File(StorageConstant.getFilePath(), fileName));
        return bitmap;
    }

    /** A picture of the album decoded within maxWidth x maxHeight, turned by orientation and saved under fileName. */
    public static Bitmap getImageThumbnailFromAlbum(Context context, Uri uri, int maxWidth, int maxHeight,
                                                   String fileName, int orientation) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, boundsOptions(maxWidth, maxHeight, bounds));
            bitmap = rotateBitmap(bitmap, orientation);
            save(bitmap, new File(StorageConstant.getFilePath(), fileName));
            return bitmap;
        } catch (IOException | OutOfMemoryError | SecurityException e) {
            WxLog.w(TAG, "getImageThumbnailFromAlbum " + uri, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The file decoded within width x height and turned by orientation when rotate; saved to
     * thumbPath when save.
     */
    public static Bitmap compressFileAndRotateToBitmapThumb(String path, int width, int height, int orientation,
                                                            String thumbPath, boolean rotate, boolean save) {
        Bitmap bitmap = IMFileTools.decodeBitmap(path, boundsOptions(width, height, readBounds(path)));
        if (bitmap != null && rotate) {
            bitmap = rotateBitmap(bitmap, orientation);
        }
        if (save) {
            save(bitmap, new File(thumbPath));
        }
        return bitmap;
    }

    /**
     * The chat bubble's picture of a width x height picture: {crop width, crop height, scaled
     * width, scaled height}. A picture longer than THUMBNAIL_MAX_RATIO times its short side is
     * cropped to that ratio; then it is scaled so its long side is at most THUMBNAIL_MAX_SIDE.
     */
    public static int[] getResizedDimensionOfThumbnailForImageView(int width, int height) {
        int cropW = Math.min(width, height * THUMBNAIL_MAX_RATIO);
        int cropH = Math.min(height, width * THUMBNAIL_MAX_RATIO);
        float scale = Math.min(1f, (float) THUMBNAIL_MAX_SIDE / Math.max(cropW, cropH));
        return new int[]{cropW, cropH, Math.max(1, Math.round(cropW * scale)), Math.max(1, Math.round(cropH * scale))};
    }

    /**
     * The centre cropW x cropH of the bitmap scaled to scaledW x scaledH; the bitmap itself when
     * that changes nothing. recycleSource recycles the bitmap when a new one was made.
     */
    public static Bitmap getCropAndScaledBitmap(Bitmap bitmap, int cropW, int cropH, int scaledW, int scaledH,
                                                boolean recycleSource) {
        if (bitmap == null) {
            return null;
        }
        if (cropW == bitmap.getWidth() && cropH == bitmap.getHeight() && scaledW == cropW && scaledH == cropH) {
            return bitmap;
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropW) / 2,
                    (bitmap.getHeight() - cropH) / 2, cropW, cropH);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, scaledW, scaledH, true);
            if (cropped != scaled && cropped != bitmap) {
                cropped.recycle();
            }
            if (recycleSource && scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            WxLog.e(TAG, "getCropAndScaledBitmap", e);
            return bitmap;
        }
    }

    private static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return bounds;
    }

    private static BitmapFactory.Options boundsOptions(int maxWidth, int maxHeight, BitmapFactory.Options bounds) {
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0
                && (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return options;
    }

    private static void save(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            WxLog.w(TAG, "save " + file, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
