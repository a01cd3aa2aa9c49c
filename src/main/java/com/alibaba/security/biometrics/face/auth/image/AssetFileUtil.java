/*
 * Moves bytes between the app's assets, byte arrays and files. getAssetsData reads an asset whole,
 * save overwrites a file with bytes, and writeFile writes one line of text. Exceptions raised
 * during the I/O are logged and turned into a null or false result, or are simply dropped, instead
 * of being thrown.
 */
package com.alibaba.security.biometrics.face.auth.image;

import android.content.Context;

import com.alibaba.security.biometrics.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;

/**
 * 读取 assets 文件，写文件
 */
public class AssetFileUtil {
    private static final String TAG = "AssetFileUtil";

    /** 读出 assets 中的文件，不存在时返回 null */
    public static byte[] getAssetsData(Context context, String fileName) {
        // The try-with-resources block closes the asset stream on success and on failure alike.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // InputStream.read returns 0 only for an empty buffer, so with 4096 bytes the loop
            // runs until read returns -1 at end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            LogUtil.debug(TAG, "[getAssetsData] " + fileName + ": " + e);
            return null;
        }
    }

    public static boolean save(String path, byte[] data) {
        return save(new File(path), data);
    }

    public static boolean save(File file, byte[] data) {
        if (file == null || data == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Stops before opening the stream when the parent can't be created, because
        // FileOutputStream would throw there anyway.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // FileOutputStream truncates an existing file, so the old content is replaced, not
        // appended to.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            LogUtil.debug(TAG, "[save] " + file + ": " + e);
            return false;
        }
    }

    /**
     * With append true the text goes after the existing content, otherwise it replaces it; a
     * newline follows each call, so repeated calls give one line each. The mkdirs result is
     * ignored, and any later write failure is logged at error level.
     */
    public static void writeFile(File file, String text, boolean append) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(text);
            writer.write("\n");
        } catch (Exception e) {
            android.util.Log.e(TAG, "[writeFile] " + file + ": " + e);
        }
    }
}
