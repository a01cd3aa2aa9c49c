package com.alibaba.mobileim.kit.photodeal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.IMImageUtils;
import com.alibaba.mobileim.utility.IMThumbnailUtils;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the editor's pictures: an upright copy of a picture taken on its side, and the edited
 * result.
 */
public class SaveBitmap2File {

    private static final String TAG = "SaveBitmap2File";

    /**
     * The picture turned upright by its EXIF orientation, saved as a new file; the same path when
     * it is upright already or cannot be read.
     */
    public static String saveRotateFile(Context context, String path) {
        int orientation = IMImageUtils.getOrientation(path, null, null);
        if (orientation % 360 == 0) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        Bitmap rotated = IMThumbnailUtils.rotateBitmap(bitmap, orientation);
        String result = saveBitmap(rotated, "rotate_" + new File(path).getName());
        if (rotated != bitmap) {
            rotated.recycle();
        }
        bitmap.recycle();
        return result == null ? path : result;
    }

    /** Saves the bitmap as a JPEG named fileName in the kit's storage; its path, or null. */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        File dir = new File(StorageConstant.getFilePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            WxLog.w(TAG, "save " + file, e);
            return null;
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
