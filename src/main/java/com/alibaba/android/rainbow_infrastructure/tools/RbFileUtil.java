/*
 * Static helpers for the app's files, both on shared external storage and in app-private storage.
 * Every public directory constant is built from the external storage root. initRainbowFilePath
 * creates most of those directories, and the path builders then append a timestamp or millisecond
 * clock value plus an extension to a directory constant, so the directories should exist before
 * anything is written to a returned path. Other helpers create files and folders on demand, write
 * bytes or strings, copy streams, assets and files, report storage size, turn content URIs into
 * file paths and ask the media scanner to rescan DCIM. Many helpers log or print I/O errors
 * instead of throwing them.
 */
package com.alibaba.android.rainbow_infrastructure.tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class RbFileUtil {

    private static final String TAG = "RbFileUtil";

    /**
     * Read once, when the class loads; every path constant below is built from it, so a later
     * change of the storage root is not reflected.
     */
    private static final String PARENT_PATH      = Environment.getExternalStorageDirectory().toString();
    /**
     * Both base paths end with a slash, so the constants and the path builders append names
     * without adding a separator.
     */
    public  static final String RESOURCE_PATH    = PARENT_PATH + "/.lanlan/";
    public  static final String CAMERA_PATH      = PARENT_PATH + "/lanlan/";
    // 更新检测apk存储路径
    public  static final String APK_UPDATE_PATH        = RESOURCE_PATH + "Update/";
    // 相机视频封面图路径
    public  static final String CAMERA_THUMBNAIL_PATH  = CAMERA_PATH + ".thumbnail/";
    // 相机animoji拍摄视频路径
    public  static final String CAMERA_ANIMOJI_PATH    = CAMERA_PATH + ".fuvideo/";
    // 相机拍摄存储图片路径
    public  static final String CAMERA_PICTURE_PATH    = CAMERA_PATH + ".picture/";
    // 相机视频合成存储路径
    public  static final String CAMERA_VIDEO_PATH      = CAMERA_PATH + ".video/";
    // animoji动效bundle文件路径
    public  static final String ANIMOJI_BUNDLE_PATH    = RESOURCE_PATH + "bundle/";
    /**
     * Not created by initRainbowFilePath; getFeedTmpPath creates it when it is first needed.
     */
    public  static final String FEED_CONTENT_PATH      = CAMERA_PATH + "feed/";
    // 水印图片名字
    public  static final String WATERMARK_NAME         = "icon_watermark.png";
    // OpenIm 图片存储路径
    public  static final String OPENIM_SAVE_PATH       = PARENT_PATH + "/DCIM/Camera/";

    /**
     * Creates six directories: APK_UPDATE_PATH, the four camera subfolders and
     * ANIMOJI_BUNDLE_PATH. mkdirs also creates missing parents, so RESOURCE_PATH and CAMERA_PATH
     * appear as a side effect. FEED_CONTENT_PATH and OPENIM_SAVE_PATH are left to their own
     * getters.
     */
    public static void initRainbowFilePath() {
        // 创建更新检测APK下载路径
        File file = new File(APK_UPDATE_PATH);
        // The results of mkdirs are not checked here or in the blocks below, so a failure such as
        // unmounted storage leaves a directory missing without any error.
        if (!file.exists()) {
            file.mkdirs();
        }

        // 创建相机视频封面图路径
        File videoCover = new File(CAMERA_THUMBNAIL_PATH);
        if (!videoCover.exists()) {
            videoCover.mkdirs();
        }

        // 创建相机animoji拍摄视频路径
        File animojiPath = new File(CAMERA_ANIMOJI_PATH);
        if (!animojiPath.exists()) {
            animojiPath.mkdirs();
        }

        // 创建相机拍摄存储图片路径
        File pictureCache = new File(CAMERA_PICTURE_PATH);
        if (!pictureCache.exists()) {
            pictureCache.mkdirs();
        }

        // 创建相机视频合成存储路径
        File videoCache = new File(CAMERA_VIDEO_PATH);
        if (!videoCache.exists()) {
            videoCache.mkdirs();
        }

        // 创建animoji bundle存储路径
        File animojiBundleCache = new File(ANIMOJI_BUNDLE_PATH);
        if (!animojiBundleCache.exists()) {
            animojiBundleCache.mkdirs();
        }
    }


    /**
     * Creates an empty file only if none exists and leaves an existing file untouched. Parent
     * directories are not created, so a missing parent makes createNewFile throw; the exception is
     * printed and the File is returned anyway.
     */
    public static File getFile(@NonNull String text) {
        File file = new File(text);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }


    /**
     * @return 创建目录不返回父目录
     */
    public static File getDirectory(@NonNull String text) {
        // Returns the directory itself, creating it and any missing parents. If the path already
        // exists as a regular file, it is returned as is, with no check that it is a directory.
        File file = new File(text);

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * A null file makes this a no-op. Otherwise the missing parent folders are created first, and
     * the file is opened in append mode or truncated depending on append. I/O errors are logged at
     * info level and not rethrown, and the stream is closed in finally through close.
     */
    public static void saveBytesToFile(byte[] data, File file, boolean append) {
        if (file != null) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream fout = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                fout = new FileOutputStream(file, append);
                fout.write(data);
                fout.flush();
            } catch (FileNotFoundException e) {
                LogUtils.i(TAG, e.getMessage(), e);
            } catch (IOException e) {
                LogUtils.i(TAG, e.getMessage(), e);
            } finally {
                close(fout);
            }
        }
    }



    /**
     * 写入字符串到文件
     *
     * @param data 字符串数据，要写入的数据
     * @param file 保存的文件路径和名称
     */
    public static void saveStringToFile(String data, File file, String charSet, boolean append) {
        // Encodes the string with the named charset through the Apache EncodingUtils helper, then
        // hands the bytes to saveBytesToFile, so parent creation, append mode and error handling
        // are the same as there.
        byte[] bytes = EncodingUtils.getBytes(data, charSet);
        saveBytesToFile(bytes, file, append);
    }


    // 关闭流
    public static void close(Closeable fileOutputStream) {
        // Null-safe; a failed close is logged at error level and swallowed, so callers can use
        // this from finally blocks.
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "Could not close stream", e);
            }
        }
    }

    /**
     * Prefers the app-specific external files folder when storage is mounted, and falls back to
     * internal getFilesDir otherwise. A null from getExternalFilesDir is returned as null here,
     * unlike getCacheDir, which falls back to the internal cache.
     */
    public static File getFilesDir(Context context) {
        File file = null;
        if (isCanUseSDCard()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                file = context.getExternalFilesDir(null);
            } else {
                // Pre-FROYO builds get the same Android/data/<package>/files layout built by hand
                // from the storage root.
                file = new File(Environment.getExternalStorageDirectory(),
                        "/Android/data/" + context.getApplicationInfo().packageName + "/files/");
                file.mkdirs();
            }
        } else {
            file = context.getFilesDir();
        }

        if (null != file && !file.exists()) {
            file.mkdirs();
        }

        return file;
    }


    /**
     * 判断是否可以使用SD卡
     *
     * @return 是否可用
     */
    public static boolean isCanUseSDCard() {
        // Only a read-write mount counts; a state such as MEDIA_MOUNTED_READ_ONLY makes the SD
        // card count as unusable.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 根据文件后缀名获取文件夹下的文件
     *
     * @param dirPath
     * @param filterSuffix 为空时返回全部文件
     * @return
     */
    public static File[] getFilesByFilter(@NonNull String dirPath, String filterSuffix) {
        // Returns null when the path is missing or is not a directory. The match is a
        // case-sensitive endsWith, so ".mp4" accepts "a.mp4" but not "a.MP4", and a suffix without
        // a dot, such as "mp4", also accepts "amp4". A null or empty suffix lists every entry,
        // subdirectories included.
        File[] results = null;
        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()) {
            if (!TextUtils.isEmpty(filterSuffix)) {
                results = dir.listFiles(new RBFileSelector(filterSuffix));
            } else {
                results = dir.listFiles();
            }
        }
        return results;
    }

    /**
     * Filename filter that ignores the parent directory and tests only the name's ending.
     */
    private static class RBFileSelector implements FilenameFilter {
        String filter;

        public RBFileSelector(String filter) {
            this.filter = filter;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(filter);
        }
    }

    /**
     * 获取缓存目录
     *
     * @param context
     * @return
     */
    public static File getCacheDir(Context context) {
        // Chooses the external app cache when storage is mounted and the internal cache otherwise,
        // and creates the chosen folder if it is missing. A null external cache is replaced by
        // context.getCacheDir(), so the result is non-null whenever that call is.
        File file = null;
        if (isCanUseSDCard()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                file = getExternalCacheDir8(context);
            } else {
                file = getExternalCacheDir7(context);
            }
        } else {
            file = context.getCacheDir();
        }
        if (null != file && !file.exists()) {
            file.mkdirs();
        }
        if (null == file) {
            file = context.getCacheDir();
        }
        return file;
    }

    /**
     * Thin wrapper around Context.getExternalCacheDir, which can return null when external storage
     * is not available.
     */
    public static File getExternalCacheDir8(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * Only builds the Android/data/<package>/cache path; the folder is created by getCacheDir.
     */
    public static final File getExternalCacheDir7(Context context) {
        return new File(
                Environment.getExternalStorageDirectory(),
                "/Android/data/" + context.getApplicationInfo().packageName
                        + "/cache/");
    }


    /**
     * Copies the asset named modelName to the same name under the internal files folder, replacing
     * any existing file. IOExceptions raised during the copy are printed and the partial file is
     * deleted, but they are not rethrown. A modelName with a folder, such as "models/face.bin",
     * needs that folder to exist under the files folder; otherwise createNewFile throws and the
     * catch handles it.
     */
    public static void copyModelFileToInternalStorage(Context context, String modelName) throws IOException {
        String destFile = getModelPath(context, modelName);
        if (destFile != null) {
            File file = new File(destFile);
            InputStream input = null;
            OutputStream output = null;
            try {
                if (file.exists()) {
                    file.delete();
                }

                file.createNewFile();
                input = context.getApplicationContext().getAssets().open(modelName);
                if (input == null) {
                    Log.e(TAG, "the model " + modelName + " is not existed");
                    return;
                }

                output = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int length;
                do {
                    length = input.read(buffer);
                    // read returns -1 at the end of the stream; a zero-length read also ends the
                    // copy.
                    if (length <= 0) {
                        break;
                    }

                    output.write(buffer, 0, length);
                } while (true);
            } catch (IOException e) {
                e.printStackTrace();
                // Removes the partly written file so that a later existence check does not find a
                // truncated model.
                file.delete();
            } finally {
                // Exceptions from closing the streams propagate to the caller; that is the only
                // way the declared IOException escapes.
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }

            }
        }
    }

    /**
     * Builds the path without checking that the file exists; null is returned only when
     * getFilesDir returns null.
     */
    public static String getModelPath(Context context, String modelName) {
        String path = null;
        File file = context.getFilesDir();
        if (file != null) {
            path = file.getAbsolutePath() + File.separator + modelName;
        }
        return path;
    }

    public static boolean copy(InputStream input, Writer output) {
        // Convenience overload that decodes the input as UTF-8.
        return copy(input, output, Charset.forName("UTF-8"));
    }

    /**
     * Decodes the input in 1024-char chunks and writes them to the writer. The result is true only
     * when the end of the stream is reached with no IOException; errors are swallowed and give
     * false. Closing the reader also closes the input stream, while the writer is neither flushed
     * nor closed, so it stays with the caller.
     */
    public static boolean copy(InputStream input, Writer output, Charset encoding) {
        boolean copied = false;
        InputStreamReader in = new InputStreamReader(input, encoding);
        try {
            char[] buffer = new char[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            copied = true;
        } catch (IOException e) {
            ;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                ;
            }
        }

        return copied;
    }

    /**
     * 获取内存卡大小
     *
     * @return long 单位 b
     */
    public static long getSDTotalSize() {
        // Total bytes are block size × block count, for example 4096 × 1,000,000 = 4,096,000,000.
        // Both factors are held in long, so even the int getters are widened before the
        // multiplication and cannot overflow.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0;
        long totalBlocks = 0;
        // The long-returning StatFs getters are used only for API levels above JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        return blockSize * totalBlocks;
    }

    /**
     * 获取内存卡中可以的容量大小
     *
     * @return long 单位 b
     */
    public static long getSDAvailableSize() {
        // Counts only the blocks available to applications, which can be fewer than the free
        // blocks; the result is in bytes, computed the same way as getSDTotalSize.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0;
        long availableBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return blockSize * availableBlocks;
    }

    /**
     * Returns true only for a non-empty path that names a regular file and is actually deleted;
     * directories, missing paths and empty strings give false.
     */
    public static boolean deleteFileByPath(String path) {
        boolean flag = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isFile()) {
                if (file.exists()) {
                    flag = file.delete();
                }
            }
        }
        return flag;
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     */
    public static void copyFile(String oldPath, String newPath) {
        // Copies bytes from oldPath to newPath in 1444-byte chunks, overwriting newPath. The
        // destination's parent is not created, so a missing folder raises FileNotFoundException,
        // which is logged with both paths.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A missing source file makes the method return silently, with nothing logged.
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    // Prints the running byte total to standard output after every chunk.
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "copyFile original: " + oldPath + ", dest: " + newPath);
            LogUtils.e(TAG, "copyFile error: " + e.toString());
        }

    }

    /**
     * Returns true for both files and directories; a null path throws NullPointerException from
     * the File constructor.
     */
    public static boolean isExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Queries all columns for the URI and returns the DATA column only when exactly one row comes
     * back. A null URI, a null cursor, zero rows or several rows give null. A provider without a
     * DATA column makes getColumnIndexOrThrow throw IllegalArgumentException; the cursor is still
     * closed by finally.
     */
    public static String getFilePathByContentResolver(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String filePath = null;
        if (null == c) {
            return null;
        }
        try {
            if ((c.getCount() != 1) || !c.moveToFirst()) {
                return null;
            }
            filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } finally {
            c.close();
        }
        return filePath;
    }

    /**
     * 得到视频封面图路径
     *
     * @return 视频封面图路径
     */
    public static String getVideoCoverPath() {
        return getPicturePathByTime(CAMERA_THUMBNAIL_PATH);
    }

    /**
     * The timestamp and "position_" are joined without a separator, so num 3 gives
     * CAMERA_THUMBNAIL_PATH + "<yyyyMMdd_HHmmss>position_3.jpeg", which differs between frames
     * taken within the same second.
     */
    public static String getVideoCoverPath(int num) {
        StringBuilder coverPath = new StringBuilder(CAMERA_THUMBNAIL_PATH);
        coverPath.append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())).append("position_" + num)
                .append(".jpeg");
        return coverPath.toString();
    }

    /**
     * 得到Animoji和拍摄封面图路径
     *
     * @return Animoji 封面路径
     */
    public static String getAnimojiCoverPath() {
        return getPicturePathByTime(CAMERA_ANIMOJI_PATH);
    }

    /**
     * pictureDir must end with a separator, because the name is appended directly. The timestamp
     * has second precision in the default time zone, so two calls for the same folder within one
     * second return the same path.
     */
    public static String getPicturePathByTime(String pictureDir) {
        StringBuilder coverPath = new StringBuilder(pictureDir);
        coverPath.append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())).append(".jpeg");
        return coverPath.toString();
    }

    /**
     * 得到animoji 拍摄视频存储的路径
     *
     * @return animoji 拍摄视频存储的路径
     */
    public static String getAnimojiVideoPath() {
        // Uses the millisecond clock with the "fu_" prefix; getAnimojiPrimevalVideoPath uses
        // "fu_primeval_" in the same folder, so the two names never collide.
        StringBuilder videoPath = new StringBuilder(CAMERA_ANIMOJI_PATH);
        videoPath.append("fu_").append(System.currentTimeMillis()).append(".mp4");
        return videoPath.toString();
    }

    /**
     * 得到animoji 原始视频保存路径
     *
     * @return 原始视频保存路径
     */
    public static String getAnimojiPrimevalVideoPath() {
        StringBuilder primevalVideoPath = new StringBuilder(CAMERA_ANIMOJI_PATH);
        primevalVideoPath.append("fu_primeval_").append(System.currentTimeMillis()).append(".mp4");
        return primevalVideoPath.toString();
    }

    /**
     * 得到相机存储图片路径
     *
     * @return 相机存储图片路径
     */
    public static String getCameraPicturePath() {
        return getPicturePathByTime(CAMERA_PICTURE_PATH);
    }

    /**
     * 得到相机视频存储路径
     *
     * @return 相机视频存储路径
     */
    public static String getCameraVideoPath() {
        // Names the file with the millisecond clock only; getWaterMarkVideoPath uses the same
        // folder and scheme but the ".avi" extension.
        StringBuilder videoPath = new StringBuilder(CAMERA_VIDEO_PATH);
        videoPath.append(System.currentTimeMillis()).append(".mp4");
        return videoPath.toString();
    }

    /**
     * 得到水印视频存储路径
     *
     * @return 水印视频存储路径
     */
    public static String getWaterMarkVideoPath() {
        StringBuilder videoPath = new StringBuilder(CAMERA_VIDEO_PATH);
        videoPath.append(System.currentTimeMillis()).append(".avi");
        return videoPath.toString();
    }

    /**
     * 得到bundle path
     *
     * @param bundleName bundle的名字
     * @return bundle path
     */
    public static String getBundlePath(String bundleName) {
        // For example, bundleName "cat" gives ANIMOJI_BUNDLE_PATH + "cat.bundle"; the method does
        // not check that the file exists.
        StringBuilder bundlePath = new StringBuilder(ANIMOJI_BUNDLE_PATH);
        bundlePath.append(bundleName + ".bundle");
        return bundlePath.toString();
    }

    /**
     * 删除文件夹和文件夹里面的文件
     *
     * @param pPath 要删除的目录
     */
    public static void deleteDirectory(final File pPath) {
        // Deletes depth-first, children before their folder, because File.delete removes only
        // empty directories. The results of delete are ignored, so a file that cannot be removed
        // leaves its parent folders in place without reporting it.
        if (pPath == null || !pPath.exists()) {
            return;
        }
        try {
            if (pPath.isDirectory()) {
                final File[] dirFiles = pPath.listFiles();
                for (int i = 0; i < dirFiles.length; i++) {
                    deleteDirectory(dirFiles[i]);
                }
            }
            pPath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //得到手机相册
    public static File getChatSavePath() {
        // Returns the DCIM/Camera folder on external storage, creating it if it is missing.
        String dirPath = OPENIM_SAVE_PATH;
        File destDir = new File(dirPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    /**
     * Copies srcPath from the given AssetManager to destPath, replacing any existing file, with
     * the same 4096-byte loop as copyModelFileToInternalStorage. Unlike that method, an
     * IOException deletes the partial file and is rethrown. The parent of destPath is not created.
     */
    public static void copyModelInAssets(AssetManager mAssetManager, String srcPath, String destPath) throws IOException {
        File file = new File(destPath);
        InputStream input = null;
        OutputStream output = null;
        try {
            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();
            input = mAssetManager.open(srcPath);

            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int length;
            do {
                length = input.read(buffer);
                if (length <= 0) {
                    break;
                }
                output.write(buffer, 0, length);
            } while (true);
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            if (input != null) {
                input.close();
            }

            if (output != null) {
                output.close();
            }

        }
    }

    public static String getWaterMarkLocalpath(Context context) {
        // Only builds the path to WATERMARK_NAME in the internal files folder and logs it; the
        // file's existence is not checked.
        String result = context.getFilesDir().getAbsolutePath() + File.separator + WATERMARK_NAME;
        LogUtils.i(TAG, "getWaterMarkLocalpath " + result);
        return  result;
    }

    /**
     * Creates FEED_CONTENT_PATH when it is first needed and returns it.
     */
    public static File getFeedTmpPath() {
        String dirPath = FEED_CONTENT_PATH;
        File destDir = new File(dirPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    /**
     * Broadcasts a media-scan request whose data is a file URI for the DCIM folder on external
     * storage; the context is used only to send the broadcast.
     */
    public static void scannerFile(Context context) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        String path = Environment.getExternalStorageDirectory() + "/DCIM";
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
