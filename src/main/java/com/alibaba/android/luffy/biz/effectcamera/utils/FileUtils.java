package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the effect camera: assets, the face-tracking model, listing and deleting files.
 * The directory and gallery helpers come from FileUtils2.
 */
public class FileUtils extends FileUtils2 {
    private static final String TAG = "FileUtils";

    /** The face-tracking model of the SenseME SDK, shipped in assets/models. */
    private static final String TRACK_MODEL_NAME = "M_SenseME_Action.model";
    private static final String MODEL_ASSET_DIR = "models";

    /** Fresco's URI for a file in assets. */
    public static Uri getAssetUri(String assetName) {
        return Uri.parse("asset:///" + assetName);
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /** Every file under the path, subdirectories included. */
    public static List<File> listAllFiles(String path) {
        List<File> result = new ArrayList<>();
        collectFiles(new File(path), result);
        return result;
    }

    private static void collectFiles(File dir, List<File> result) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectFiles(file, result);
            } else {
                result.add(file);
            }
        }
    }

    /** Copies the tracking model from assets to the files directory once. */
    public static void copyModelFiles(Context context) {
        File target = new File(getTrackModelPath(context));
        if (target.exists()) {
            return;
        }
        try (InputStream in = context.getAssets().open(MODEL_ASSET_DIR + "/" + TRACK_MODEL_NAME);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e(TAG, "copyModelFiles: " + e);
            target.delete();
        }
    }

    public static String getTrackModelPath(Context context) {
        return new File(context.getFilesDir(), TRACK_MODEL_NAME).getAbsolutePath();
    }
}
