package com.alibaba.android.luffy.io;

import android.content.Context;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Folders for downloaded and generated files, all under the app's hidden root; each is created
 * when asked for.
 */
public class DownloadDirectories {

    private static File dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The user's own files folder of the app, or null when it can't be had.
     */
    public static File getUserFileDir(Context context) {
        File files = context.getFilesDir();
        return files == null ? null : dir(new File(files, "user"));
    }

    /**
     * Where the zips of effects of one kind ("filter", "makeup", "sticker") are downloaded.
     */
    public static File getEffectDownloadDir(String kind) {
        return dir(new File(RainbowFileUtil.HIDDEN_ROOT_DIR + "effect" + File.separator + kind));
    }

    /**
     * Where the zip of the effect with this id is unpacked.
     */
    public static File getUnZipDir(String id) {
        return dir(new File(RainbowFileUtil.HIDDEN_ROOT_DIR + "effect" + File.separator + "unzip" + File.separator + id));
    }

    public static String getRaceSegmentDir() {
        return dir(new File(RBApplication.getInstance().getFilesDir(), "race/segment")).getAbsolutePath();
    }

    public static String getRaceRecognitionDir() {
        return dir(new File(RBApplication.getInstance().getFilesDir(), "race/recognition")).getAbsolutePath();
    }

    public static String getLiveDetectPath() {
        return dir(new File(RainbowFileUtil.LIVENESS_RESULT_DIR)).getAbsolutePath();
    }

    /**
     * Every file under path, its sub-folders walked; null when path is no folder.
     */
    public static List<File> listAllFiles(String path) {
        File root = new File(path);
        if (!root.isDirectory()) {
            return null;
        }
        List<File> result = new ArrayList<>();
        addFiles(root, result);
        return result;
    }

    private static void addFiles(File folder, List<File> result) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addFiles(child, result);
            } else {
                result.add(child);
            }
        }
    }
}
