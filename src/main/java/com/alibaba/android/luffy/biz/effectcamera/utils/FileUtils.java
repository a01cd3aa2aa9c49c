package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * File helpers of the effect camera: assets, the face-tracking model, listing and deleting files;
 * and for camera output: directories, saving bitmaps, copying into the system gallery.
 */
public class FileUtils {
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

    /** The directory name under parent, created when missing. */
    public static File getDir(String parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Path of fileName in the app's files directory. */
    public static String getFilePath(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).getAbsolutePath();
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path, boolean recycle) {
        return saveBitmapToFile(bitmap, path, recycle, Bitmap.CompressFormat.JPEG);
    }

    /** Writes the bitmap to path (quality 100), recycling it afterwards when asked. */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path, boolean recycle, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "saveBitmapToFile " + path, e);
            return false;
        } finally {
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    /** Writes a watermarked picture as JPEG at quality 90. */
    public static boolean saveWaterBitmapToFile(Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.e(TAG, "saveWaterBitmapToFile " + path, e);
            return false;
        } finally {
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    public static boolean copyfile(File source, String targetPath) {
        if (source == null || !source.exists() || targetPath == null) {
            return false;
        }
        File target = new File(targetPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "copyfile " + source + " -> " + targetPath, e);
            return false;
        }
    }

    /** Saves the image under the GIF path given (its name carries the extension); null when it can't be written. */
    public static String covertImageToGif(String sourcePath, String gifPath) {
        if (sourcePath == null) {
            return null;
        }
        if (sourcePath.equals(gifPath)) {
            return gifPath;
        }
        return copyfile(new File(sourcePath), gifPath) ? gifPath : null;
    }

    /**
     * Copies the file into the shared gallery folder (pictures to DCIM/Camera, videos to Movies) and
     * has the media scanner index it. Returns the new path, or null when the copy failed.
     */
    public static String saveMediaToSystemGallery(File source, String mimeType) {
        if (source == null || !source.exists()) {
            return null;
        }
        boolean video = mimeType != null && mimeType.startsWith("video");
        File dir = Environment.getExternalStoragePublicDirectory(video ? Environment.DIRECTORY_MOVIES
                : Environment.DIRECTORY_DCIM + File.separator + "Camera");
        File target = new File(dir, source.getName());
        if (!copyfile(source, target.getAbsolutePath())) {
            return null;
        }
        Context context = com.alibaba.android.RBApplication.getInstance();
        if (context != null) {
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()},
                    new String[]{mimeType}, null);
        }
        return target.getAbsolutePath();
    }

    public static void copyMediaToSystemGallery(File source, String mimeType) {
        saveMediaToSystemGallery(source, mimeType);
    }

    /** Number of pictures directly in dir. */
    public static int getImageFileCount(File dir) {
        return countFiles(dir, new String[]{".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"});
    }

    /** Number of pictures and videos directly in dir. */
    public static int getMediaFileCount(File dir) {
        return getImageFileCount(dir) + countFiles(dir, new String[]{".mp4", ".3gp", ".mov", ".mkv", ".webm"});
    }

    private static int countFiles(File dir, String[] suffixes) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            for (String suffix : suffixes) {
                if (file.isFile() && name.endsWith(suffix)) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** Size in bytes as text: "512B", "12.3KB", "4.5MB", "1.2GB". */
    public static String getFormattedFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
