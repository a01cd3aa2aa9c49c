package com.alibaba.mobileim.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers of the IM kit: round and circle crops, grey heads, orientation, file type.
 */
public class IMImageUtils {

    /** The largest texture side GL draws; bitmaps above it are scaled down before showing. */
    private static final int GL_MAX_TEXTURE_SIZE = 4096;

    public static int getGLMaxTextureSize() {
        return GL_MAX_TEXTURE_SIZE;
    }

    /** The bitmap in a {@code width} x {@code height} frame with corners of {@code radius}. */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int width, int height, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return out;
    }

    /** A square crop of {@code size} with corners of {@code radius}. */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int size, int radius) {
        return getRoundBitmap(bitmap, size, size, radius);
    }

    /** The bitmap's own size with corners of {@code radius}. */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int radius) {
        return bitmap == null ? null : getRoundBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), radius);
    }

    /** A circle of {@code radius} cut from the bitmap's centre, inset by {@code padding}. */
    public static Bitmap getCircleBitmap(Bitmap bitmap, int radius, int padding) {
        if (bitmap == null || radius <= 0) {
            return bitmap;
        }
        int size = radius * 2;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(radius, radius, radius - padding, paint);
        return out;
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap, int radius) {
        return getCircleBitmap(bitmap, radius, 0);
    }

    /** The bitmap in shades of grey (an offline contact's head). */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * The rotation in degrees the image must turn to stand upright: from the file's EXIF when
     * {@code path} is given, else from the media store row of {@code uri}.
     */
    public static int getOrientation(String path, Context context, Uri uri) {
        if (path != null) {
            try {
                int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
        if (context != null && uri != null) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (RuntimeException e) {
                return 0;
            }
        }
        return 0;
    }

    /** The image type of the file at {@code path} from its first bytes: "gif", "png", "jpg" or "webp". */
    public static String getFileSuffix(String path) throws IOException {
        byte[] head = new byte[12];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            n = in.read(head);
        }
        if (n >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return "gif";
        }
        if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        if (n >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8) {
            return "jpg";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        return "";
    }
}
