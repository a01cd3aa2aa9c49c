/*
 * Resolves the app's storage folders and offers file helpers for copying streams and assets,
 * reading, writing, deleting, hashing and unzipping files. Every path constant hangs off BASE_DIR,
 * which is resolved once at class load through getFilesDir, so RainbowSdk.getApplication() must
 * already return a Context when the class is first used, and the external-or-internal choice made
 * at that moment stays fixed. initRainbowFilePath creates most of those folders, while the
 * timestamped path builders only compose strings and never create anything. Most helpers catch
 * their own exceptions and report failure through null, false or a log line; copyModelInAssets
 * rethrows instead.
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
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.alibaba.android.luffy.tools.CryptoUtil;
import com.alibaba.android.rainbow_infrastructure.RainbowSdk;

import org.apache.http.util.EncodingUtils;

import java.io.ByteArrayOutputStream;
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
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 记录项目中使用到的文件路径，用{@link #isCanUseSDCard()} 判断SD卡是否可写
 */
public class RainbowFileUtil {
    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "RbFileUtil";

    public static final String ICON_WATERMARK = "icon_watermark.png";           //普通水印
    public static final String ICON_WATERMARK2 = "icon_watermark2.png";         //普通水印（昵称样式）
    public static final String ICON_ANIMOJI_WATERMARK = "icon_animoji_watermark.png";           //animoji水印
    public static final String ICON_ANIMOJI_WATERMARK2 = "icon_animoji_watermark2.png";             //animoji水印（昵称样式）
    public static final String ICON_CAMERA_WATERMARK = "icon_camera_watermark.png";             //相机水印


    public final static String KEY_SHOW_NICK_IN_WATERMARK = "key_show_nick_in_watermark_RbFileUtil";                //设置界面-水印（是否显示昵称）

    public final static String KEY_SHOW_FENCE_IN_WATERMARK = "key_show_fence_in_watermark_RbFileUtil";              //设置界面-水印（是否显示围栏）
    public static final String KEY_WATERMARK_STYLE = "key_watermark_style_RbFileUtil";
    public static final int WATERMARK_STYLE_NONE = 0;
    public static final int WATERMARK_STYLE_NICK = 1;
    public static final int WATERMARK_STYLE_FENCE = 2;

    /**
     * Evaluated during static initialization. A null application Context makes getFilesDir throw
     * and the class fails to load, and a storage state that changes later does not move this base.
     */
    private static final String BASE_DIR = RainbowFileUtil.getFilesDir(RainbowSdk.getApplication()).getPath();
    /**
     * The public DCIM folder, with "/Camera" appended unless SystemUtils.isMeizu() is true; for
     * example, a DCIM path of /sdcard/DCIM becomes /sdcard/DCIM/Camera.
     */
    public static final String CAMERA_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
            + (SystemUtils.isMeizu() ? "" : File.separator + "Camera");
    /**
     * Ends with "/" so that child names can be concatenated directly, as the constants below do.
     */
    public static final String HIDDEN_ROOT_DIR = BASE_DIR + "/.lanlan/";                                      //隐藏文件夹

    public static final String ROOT_DIR = BASE_DIR + "/lanlan/";
    /**
     * Each media folder is a dot-prefixed child of ROOT_DIR ending in "/", so the path builders
     * append file names with no separator.
     */
    public static final String THUMBNAIL_DIR = ROOT_DIR + ".thumbnail/";
    public static final String FU_VIDEO_DIR = ROOT_DIR + ".fuvideo/";
    public static final String PICTURE_DIR = ROOT_DIR + ".picture/";
    public static final String VIDEO_DIR = ROOT_DIR + ".video/";
    public static final String ALIYUN_VIDEO_DIR = ROOT_DIR + ".aliyunvideo/";
    public static final String FEED_DIR = ROOT_DIR + ".feed/";
    public static final String FACE_DIR = ROOT_DIR + ".face/";                                                //face
    public static final String UPDATE_DIR = HIDDEN_ROOT_DIR + "Update/";                              //更新路径
    /**
     * HIDDEN_ROOT_DIR already ends in "/", so this yields ".lanlan//avatar/"; java.io.File
     * collapses the duplicate separator, so it names the same folder as ".lanlan/avatar/".
     */
    public static final String AVATAR_DIR = HIDDEN_ROOT_DIR + "/avatar/";                              //相册上传图片
    public static final String LIVENESS_RESULT_DIR = HIDDEN_ROOT_DIR + "/livenessResult/";
    public static final String CACHE_DIR = HIDDEN_ROOT_DIR + "cache/";                                //crops and other temporary files


    /**
     * mkdirs also creates missing parents, so initRainbowFilePath can call this in any order. Its
     * false return is not checked; only thrown exceptions reach the log.
     */
    private static void createDirectory(final String dirPath) {
        try {
            File rainbowFilePath = new File(dirPath);
            if(!rainbowFilePath.exists()){
                rainbowFilePath.mkdirs();   //创建多级文件夹
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "createDirs exception " + e.toString() + " path " + dirPath);
            e.printStackTrace();
        }
    }

    /**
     * Returns null both for null input and for any exception thrown while building the key from
     * modelPath or decrypting, so callers cannot tell the two apart.
     */
    private static byte[] decryptBytes(String modelPath, byte[] data) {
        byte[] result = null;
        try {
            if (data != null) {
                result = CryptoUtil.decrypt(data, CryptoUtil.initKey(modelPath));
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Null-tolerant and swallows IOException after logging it, which lets finally blocks close
     * several streams without nested try blocks.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "Could not close stream", e);
            }
        }
    }

    /**
     * Decodes the stream as UTF-8; see the three-argument overload for the loop and the return
     * value.
     */
    public static boolean copy(InputStream in, Writer writer) {
        return copy(in, writer, Charset.forName("UTF-8"));
    }

    /**
     * An existing target counts as success without its contents being compared, so callers rely on
     * the file name alone to detect a stale copy. Returns false for an empty path or asset name,
     * when createNewFile reports the file already appeared, or on an IOException.
     */
    public static boolean copyAssetsFileToInternalStorage(Context context, String toPath, String assetName) {
        if (TextUtils.isEmpty(toPath) || TextUtils.isEmpty(assetName)) {
            return false;
        }

        InputStream fis = null;
        FileOutputStream fos = null;
        File file = new File(toPath);
        try {
            if (!file.exists()) {
                if (file.createNewFile()) {
                    fis = context.getApplicationContext().getAssets().open(assetName);
                    if (null != fis) {
                        fos = new FileOutputStream(file);

                        byte[] buf = new byte[4096];
                        int i;
                        while ((i = fis.read(buf)) != -1) {
                            fos.write(buf, 0, i);
                        }

                        return true;
                    }
                }
            } else {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Runs on every path, including the early returns, to set owner read permission; on a
            // file that was never created it simply has no effect.
            file.setReadable(true);
        }

        return false;
    }

    /**
     * Does nothing when the source is missing and reports no result either way; an existing
     * destination is overwritten because FileOutputStream opens in truncate mode.
     */
    public static void copyFile(String original, String dest) {
        try {
            if (new File(original).exists()) { //文件存在时
                // Opened before the inner try, so a failure opening the destination still closes
                // this stream in the inner finally.
                InputStream inStream = new FileInputStream(original); //读入原文件
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(dest);
                    byte[] buffer = new byte[1444];
                    int bytesum = 0;
                    int byteread = 0;
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                } finally {
                    close(inStream);
                    close(fs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "copyFile original: " + original + ", dest: " + dest);
            LogUtils.e(TAG, "copyFile error: " + e.toString());
        }
    }

    /**
     * The target path carries the signature (see getModelFilePath), so a new signature produces a
     * new file name and forces a fresh copy, while an unchanged one is skipped because
     * copyAssetsFileToInternalStorage treats an existing file as done. A null path from
     * getModelFilePath makes the copy return false.
     */
    public static void copyModelFileToInternalStorage(Context context, String rbModelFolderName,
                                                      String fileName, String signature,
                                                      String suffix) throws IOException {
        String filePath = getModelFilePath(rbModelFolderName, fileName, signature, suffix);
        copyAssetsFileToInternalStorage(context, filePath, fileName);
    }

    /**
     * Unlike copyAssetsFileToInternalStorage, this always replaces the target. On an IOException
     * the partial file is deleted and the exception is rethrown to the caller.
     */
    public static void copyModelInAssets(AssetManager assetManager, String modelPath, String targetPath) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        File file = new File(targetPath);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            in = assetManager.open(modelPath);
            out = new FileOutputStream(file);

            byte[] buffer = new byte[4096];
            int l = in.read(buffer);
            while (l > 0) {
                out.write(buffer, 0, l);
                l = in.read(buffer);
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Reads the whole file into memory and then hands it to decryptBytes. Returns null for a null
     * or empty path, for any read error and for a failed decryption.
     */
    public static byte[] decodeLiveImage(final String photoFile, final String modelPath) {
        if(photoFile == null || photoFile.isEmpty()) {
            return null;
        }

        byte[] buf = null;
        
        File file = new File( photoFile );
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[8000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            buf = bos.toByteArray();
            bos.close();
            fis.close();
            return decryptBytes(modelPath, buf);
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Deletes only paths that start with the cache or files folder as resolved at call time, which
     * can be external or internal storage. The test is a plain string prefix: with a files folder
     * of /x/files, the path /x/files/lanlan/a.jpg passes. Folders are refused by deleteFileByPath.
     */
    public static boolean deleteAppFileByPath(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (filePath.startsWith(RainbowFileUtil.getCacheDir(context).getAbsolutePath())
                || filePath.startsWith(getFilesDir(context).getAbsolutePath())) {
            return deleteFileByPath(filePath);
        }

        return false;
    }

    /**
     * 通过删除文件夹下面的所有文件以达到递归删除文件的效果
     */
    public static void deleteDirectory(File dir) {
        // Children are deleted before their parent because File.delete fails on a folder that is
        // not empty. Any exception is printed and stops the delete at that level.
        if (dir != null && dir.exists()) {
            try {
                if (dir.isDirectory()) {
                    File[] children = dir.listFiles();
                    // 递归删除目录中的子目录下
                    for (int i = 0; i < children.length; i++) {
                        deleteDirectory(children[i]);
                    }
                }
                dir.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only regular files are deleted; folders and missing paths return false without any attempt.
     */
    public static boolean deleteFileByPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }


    /**
     * AVATAR_DIR ends in "/", so the name is appended with no separator and is not checked for
     * existence.
     */
    public static String getAIAlbumFilePath(String fileName) {
        StringBuilder filePath = new StringBuilder(AVATAR_DIR);
        filePath.append(fileName);
        return filePath.toString();
    }


    /**
     * Only the exact string "image/png" gives a .png name; any other value, including null, gives
     * .jpg. A millisecond timestamp T yields AVATAR_DIR + "T.png" or "T.jpg", and two calls within
     * the same millisecond produce the same path.
     */
    public static String getAIAlbumPath(String mimeType) {
        StringBuilder filePath = new StringBuilder(AVATAR_DIR);
        if(!TextUtils.isEmpty(mimeType) && "image/png".equals(mimeType)) {
            filePath.append(System.currentTimeMillis());
            filePath.append(".png");
        } else {
            filePath.append(System.currentTimeMillis());
            filePath.append(".jpg");
        }
        return filePath.toString();
    }

    /**
     * 添加水印图片文件路径
     */
    public static String getAddWaterPicturePath(File oldFile) {
        // A null file goes straight to a timestamped .jpeg name; the method also recurses here
        // when the original name is already taken.
        if (oldFile == null) {
            return new StringBuilder(PICTURE_DIR)
                    .append(System.currentTimeMillis())
                    .append(".jpeg")
                    .toString();
        }

        // Keeps the original file name inside PICTURE_DIR when it is free, so a picture is saved
        // under the same name as its source.
        StringBuilder newPath = new StringBuilder(PICTURE_DIR);
        newPath.append(oldFile.getName());
        File newFile = new File(newPath.toString());
        // 如果没有重复那么就放回
        if (!newFile.exists()) {
            return newPath.toString();
        }
        else {
            // The timestamped fallback is not itself checked for existence.
            return getAddWaterPicturePath(null);
        }
    }

    /**
     * The name is the current millisecond time plus ".mp4", so calls within the same millisecond
     * collide.
     */
    public static String getAliyunCameraVideoPath() {
        return new StringBuilder(ALIYUN_VIDEO_DIR)
                .append(System.currentTimeMillis())
                .append(".mp4")
                .toString();
    }

    /**
     * Uses the second-resolution date name from getPicturePathByTime in FU_VIDEO_DIR.
     */
    public static String getAnimojiCoverPath() {
        return getPicturePathByTime(FU_VIDEO_DIR);
    }

    /**
     * 获取Animoji录制出来的视频路径
     */
    public static String getAnimojiPrimevalVideoPath() {
        // The "fu_primeval_" prefix separates this recording from the "fu_" files that
        // getAnimojiVideoPath places in the same folder.
        return new StringBuilder(FU_VIDEO_DIR)
                .append("fu_primeval_")
                .append(System.currentTimeMillis())
                .append(".mp4")
                .toString();
    }
    public static String getAnimojiVideoPath() {
        return new StringBuilder(FU_VIDEO_DIR)
                .append("fu_")
                .append(System.currentTimeMillis())
                .append(".mp4")
                .toString();
    }

    public static Uri getAssetUri(String assetName) {
        String uri = "asset:///" + assetName;
        return Uri.parse(uri);
    }

    /**
     * 获取bundle文件的存储文件夹
     */
    public static String getBundleFileDir(Context context){
        // Returns null without a Context; otherwise it creates only the last level with mkdir,
        // which works because getFilesDir has already created its parent.
        if(context==null){
            return null;
        }

        String targetPath = getFilesDir(context).getAbsolutePath();
        StringBuilder dir = new StringBuilder(targetPath).append("/bundle/");
        File targetDir = new File(dir.toString());
        if (!targetDir.exists()) {
            targetDir.mkdir();
        }
        return targetDir.getAbsolutePath();
    }

    /**
     * Builds the path without creating the folder; getBundleFileDir creates it. For example,
     * filename "x" gives <files>/bundle/x.bundle.
     */
    public static String getBundleFilePath(Context context, String filename){
        if(context==null){
            return null;
        }

        String targetPath = getFilesDir(context).getAbsolutePath();
        StringBuilder path = new StringBuilder(targetPath).append("/bundle/" + filename + ".bundle");
        return path.toString();
    }

    /**
     * Loads the entire file into memory in 1000-byte reads; returns null when the file is missing
     * or cannot be read.
     */
    public static byte[] getBytesFromFile(String f){
        try{
            File file = new File(f);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1)
            {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e2){
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Prefers the app's external cache folder when storage is mounted and falls back to the
     * internal one when that is null, then creates the chosen folder if it is missing.
     */
    public static File getCacheDir(Context context) {
        File cache;
        if (isCanUseSDCard()) {
            cache = getExternalCacheDir8(context);
            if(cache==null){
                cache = context.getCacheDir();
            }
        } else {
            cache = context.getCacheDir();
        }

        if(cache!=null && !cache.exists()){
            cache.mkdirs();
        }

        return (cache != null? cache : context.getCacheDir());
    }

    /**
     * Thin wrapper over Context.getExternalCacheDir, which returns null while shared storage is
     * unavailable.
     */
    public static File getExternalCacheDir8(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * 获取相机照片地址
     */
    public static String getCameraPicturePath(int scale, int position, String gender) {
        // Delegates to getPicturePathByTimeAndWidth with PICTURE_DIR; see there for the name
        // layout.
        return getPicturePathByTimeAndWidth(PICTURE_DIR, scale, position, gender);
    }

    /**
     * The id follows the timestamp, so videos started in the same millisecond still differ; for
     * example, id 7 gives VIDEO_DIR + "T_7.mp4".
     */
    public static String getCameraVideoCropPath(long id) {
        return new StringBuilder(VIDEO_DIR)
                .append(System.currentTimeMillis())
                .append("_")
                .append(id)
                .append(".mp4")
                .toString();
    }

    public static String getCameraVideoPath() {
        return new StringBuilder(VIDEO_DIR)
                .append(System.currentTimeMillis())
                .append(".mp4")
                .toString();
    }

    /**
     * Always the internal files folder, unlike getFilesDir, which may choose external storage.
     */
    public static String getCameraWaterMarkLocalPath(Context context) {
        return context.getFilesDir().getAbsolutePath()
                + File.separator
                + ICON_CAMERA_WATERMARK;
    }

    /**
     * Creates the folder and its parents if needed; the result of mkdirs is not checked, so the
     * returned File may still not exist.
     */
    public static File getDirectory(@NonNull String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory;
    }

    public static String getFaceDetectAvatarPath(Context context, String facePath) {
        // The Context is only null-checked; the path itself is built from FACE_DIR and the
        // facePath argument.
        if (context == null) {
            return null;
        }

        StringBuilder path = new StringBuilder(FACE_DIR).append(facePath);
        return path.toString();
    }

    /**
     * FEED_DIR is not created by initRainbowFilePath, so this creates it on demand before
     * returning it.
     */
    public static File getFeedTmpPath(){
        String tmpPath = RainbowFileUtil.FEED_DIR;
        File tmpFile = new File(tmpPath);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        return tmpFile;
    }


    /**
     * Creates an empty file only if none exists. The parent is not created, so a missing parent
     * makes createNewFile throw; that IOException is printed and the File is still returned.
     */
    public static  File getFile(@NonNull String path) {
        File newFile = new File(path);
        try {
            if (!newFile.exists())
                newFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newFile;
    }

    /**
     * Returns null for a missing path, a directory, or any read error. The digest is written as
     * 32 lowercase hex characters, leading zeros kept.
     */
    public static String getFileMD5(File file) {
        // The file argument must not be null, since isFile is called on it directly.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Signum 1 treats the digest bytes as a positive number, and "%032x" pads to 32 hex digits
        // so leading zero bytes survive.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String md5 = String.format("%032x", bigInt);
        LogUtils.i(TAG, "md5 " + md5);
        return md5;
    }

    /**
     * Resolves a content Uri to a filesystem path through the MediaStore DATA column. Returns null
     * for a null Uri, a null cursor, or any result other than exactly one row. A missing DATA
     * column throws IllegalArgumentException after the cursor is closed in the finally block.
     */
    public static String getFilePathByContentResolver(Context context, Uri uri)
    {
        if (uri == null)
        {
            return null;
        }

        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String filePath = null;
        if (c == null)
        {
            return null;
        }
        try
        {
            if (c.getCount() != 1 || !c.moveToFirst())
            {
                filePath = null;
            }
            else
            {
                int idx = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                filePath = c.getString(idx);
            }
        }
        finally
        {
            c.close();
        }
        return filePath;
    }

    /**
     * 获取对应后缀的文件数组
     */
    public static File[] getFilesByFilter(@NonNull String dirPath, String suffix) {
        // Returns null when the path is not an existing folder; an empty suffix returns every
        // entry. Suffix matching is case-sensitive, so ".mp4" matches a.mp4 but not a.MP4.
        File dir = new File(dirPath);
        File[] filesFiltered = null;
        if (dir.exists() && dir.isDirectory()) {
            if (TextUtils.isEmpty(suffix)) {
                filesFiltered = dir.listFiles();
            } else {
                filesFiltered = dir.listFiles(new SuffixFilter(suffix));
            }
        }
        return filesFiltered;
    }

    /**
     * Prefers the app-specific external files folder when storage is mounted and falls back to
     * internal storage when it is null. This result is also the base that BASE_DIR is built from.
     */
    public static File getFilesDir(Context context) {
        File file;
        if (isCanUseSDCard()) {
            file = context.getExternalFilesDir(null);
            if(file==null){
                LogUtils.e(TAG, "shared storage is not currently available");
                file = context.getFilesDir();
            }
        } else {
            file = context.getFilesDir();
        }

        if(file!=null && !file.exists()){
            file.mkdirs();
        }

        return file;
    }

    /**
     * Parses the string as given, without checking its scheme.
     */
    public static Uri getHttpUri(String url) {
        return Uri.parse(url);
    }

    public static String getModelFilePath(String modelDirectory, String fileName,
                                          String signature, String suffix) {

        // modelDirectory is appended directly, so it must end with a separator.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(modelDirectory)) {
            return null;
        }
        StringBuilder filePath = new StringBuilder();
        filePath.append(modelDirectory);
        if (TextUtils.isEmpty(signature)) {
            filePath.append(fileName);
        } else {
            if (TextUtils.isEmpty(suffix)) {
                filePath.append(fileName);
                filePath.append("_");
                filePath.append(signature);
            } else {
                // Cuts suffix.length() characters off fileName without checking that fileName ends
                // with suffix, so suffix must be no longer than fileName. For example, "/m/",
                // "face.model", "abc", ".model" gives /m/face_abc.model, while an empty suffix
                // gives /m/face.model_abc.
                filePath.append(fileName.substring(0, fileName.length() - suffix.length()));
                filePath.append("_");
                filePath.append(signature);
                filePath.append(suffix);
            }
        }

        return filePath.toString();
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone. The name
     * has second resolution, so two calls in the same second return the same path.
     */
    public static String getPicturePathByTime(String faceDir) {
        return new StringBuilder(faceDir)
                .append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()))
                .append(".jpeg")
                .toString();
    }

    /**
     * The layout is time_gender_scale_position.jpeg; for example, gender "m", scale 2, position 1
     * gives faceDir + "yyyyMMdd_HHmmss_m_2_1.jpeg" with the current time filled in.
     */
    public static String getPicturePathByTimeAndWidth(String faceDir, int scale, int position, String gender) {
        return new StringBuilder(faceDir)
                .append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()))
                .append("_")
                .append(gender)
                .append("_")
                .append(scale)
                .append("_")
                .append(position)
                .append(".jpeg")
                .toString();
    }

    public static long getSDAvailableSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;

        // The long getters exist from API 18 on. Older releases use the int getters, whose values
        // are widened to long before multiplying, so the byte count cannot overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }

    public static String getVideoCoverPath() {
        return getPicturePathByTime(THUMBNAIL_DIR);
    }

    /**
     * 获取播放传入路径视频的Intent
     */
    public static Intent getVideoFileIntent(Context context,String path ) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri;
        File file = new File(path);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            uri = Uri.fromFile(file);
        }
        else {
            uri = FileProvider.getUriForFile(context, "com.alibaba.android.luffy.fileprovider", file);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "video/*");
        return intent;
    }

    /**
     * 获取水印图片的本地地址
     */
    public static String getWaterMarkLocalPath(Context context, boolean animoji, boolean showNick) {
        // Chooses between four fixed icon names based on the two flags, always inside the internal
        // files folder.
        String waterMarkName;
        String absolutePath;

        if (animoji) {
            waterMarkName = showNick ? ICON_ANIMOJI_WATERMARK2 : ICON_ANIMOJI_WATERMARK;
            absolutePath = context.getFilesDir().getAbsolutePath()
                    + File.separator
                    + waterMarkName;
        }
        else {
            waterMarkName = showNick ? ICON_WATERMARK2 : ICON_WATERMARK;
            absolutePath = context.getFilesDir().getAbsolutePath()
                    + File.separator
                    + waterMarkName;
        }

        return absolutePath;
    }

    /**
     * Same timestamp scheme as getCameraVideoPath, but with an .avi extension.
     */
    public static String getWaterMarkVideoPath() {
        return new StringBuilder(VIDEO_DIR)
                .append(System.currentTimeMillis())
                .append(".avi")
                .toString();
    }

    /**
     * 加水印视频保存地址
     */
    public static String getWaterVideoPath(File oldFile) {
        // A null file falls back to a timestamped VIDEO_DIR path. Otherwise the output goes into
        // the public CAMERA_DIR under the source name, with no existence check, so a file of that
        // name there would be overwritten by the writer.
        if (oldFile == null) {
            return getCameraVideoPath();
        }
        StringBuilder newPath = new StringBuilder(CAMERA_DIR).append(File.separator).append(oldFile.getName());
        return newPath.toString();
    }

    public static void initRainbowFilePath() {
        // Touching BASE_DIR here forces the static path setup if it has not run yet. FEED_DIR is
        // not in this list, and CAMERA_DIR lies outside app storage, so creating it depends on the
        // app's storage access.
        LogUtils.w(TAG, "parent path: " + BASE_DIR);
        createDirectory(ROOT_DIR);
        createDirectory(HIDDEN_ROOT_DIR);

        createDirectory(UPDATE_DIR);
        createDirectory(CACHE_DIR);

        createDirectory(THUMBNAIL_DIR);
        createDirectory(FU_VIDEO_DIR);
        createDirectory(PICTURE_DIR);
        createDirectory(VIDEO_DIR);
        createDirectory(ALIYUN_VIDEO_DIR);

        createDirectory(FACE_DIR);

        createDirectory(CAMERA_DIR);

        createDirectory(AVATAR_DIR);

        createDirectory(LIVENESS_RESULT_DIR);
    }

    public static boolean isCanUseSDCard() {
        // True only in the MEDIA_MOUNTED state; a read-only mount reports a different state and
        // counts as unusable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A plain existence check; a folder also counts.
     */
    public static boolean isExists(String path){
        return new File(path).exists();
    }

    public static void saveBytesToFile(byte[] data, File file, boolean append) {
        // A null file is ignored. Missing parent folders are created, and append chooses between
        // adding to the file and truncating it.
        if(file==null){
            return;
        }

        File dir = file.getParentFile();
        if(dir!=null && !dir.exists()){
            dir.mkdirs();
        }

        FileOutputStream outStream = null;
        try {
            if(!file.exists()){
                file.createNewFile();
            }
            outStream = new FileOutputStream(file, append);
            outStream.write(data);
            outStream.flush();
        } catch (FileNotFoundException e) {
            LogUtils.i(TAG, e.getMessage(), e);
        } catch (IOException e) {
            LogUtils.i(TAG, e.getMessage(), e);
        } finally {
            close(outStream);
        }
    }

    public static void saveStringToFile(String data, File file, String charsetName, boolean append) {
        // Encodes with Apache's EncodingUtils using the charset name, then writes through
        // saveBytesToFile.
        byte[] buf = EncodingUtils.getBytes(data, charsetName);
        saveBytesToFile(buf, file, append);
    }

    public static void scannerFile(Context context) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        String string = Environment.getExternalStorageDirectory() + "/DCIM";
        intent.setData(Uri.fromFile(new File(string)));
        context.sendBroadcast(intent);
    }

    public static boolean copy(InputStream in, Writer writer, Charset encoding) {
        // Returns true only after reaching end of stream and false on any IOException. Closing the
        // reader also closes the input stream, but the writer is neither flushed nor closed, so
        // the caller must do both.
        InputStreamReader input = new InputStreamReader(in, encoding);
        char[] buffer = new char[1024];
        boolean rst = false;
        while (true) {
            try {
                int n = input.read(buffer);
                if (n != -1) {
                    writer.write(buffer, 0, n);
                } else {
                    rst = true;
                    break;
                }
            } catch (IOException e) {
                rst = false;
                break;
            }
        }

        try {
            input.close();
        } catch (IOException e) {
        }

        return rst;
    }

    /**
     * Returns the regular files written, excluding folders. Any exception returns null and leaves
     * already-extracted files on disk.
     */
    public static List<File> unZipFile(String zipFileName, String outPutFolder) {
        ZipInputStream in = null;
        FileOutputStream out = null;
        List<File> outputFiles = new ArrayList<File>();
        try {
            in = new ZipInputStream(new FileInputStream(zipFileName));
            ZipEntry ze = null;
            while ((ze = in.getNextEntry()) != null) {
                String fileName = ze.getName();
                // Skips entries with an empty name, a name containing "../", or a name starting
                // with "__".
                if (TextUtils.isEmpty(fileName)
                        || fileName.contains("../")
                        || fileName.startsWith("__")) {
                    continue;
                }

                File outputFile = null;
                if (ze.isDirectory()) {
                    // 目录条目的name以“/”结尾，去掉最后一个字符
                    fileName = fileName.substring(0, fileName.length() - 1);
                    outputFile = new File(outPutFolder + File.separator + fileName);
                    outputFile.mkdirs();
                } else {
                    // File entries rely on their folder having been created by an earlier folder
                    // entry. A missing parent makes FileOutputStream throw, and the whole call
                    // returns null.
                    outputFile = new File(outPutFolder + File.separator + fileName);
                    if (outputFile.exists()) {
                        // An existing output file is deleted first, so a repeated extraction
                        // replaces the earlier output.
                        outputFile.delete();
                    }
                    out = new FileOutputStream(outputFile);

                    byte[] buffer = new byte[16384];
                    int read = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    out.close();

                    outputFiles.add(outputFile);
                }
            }
            return outputFiles;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 获取相机照片地址
     */
    public static String getCameraPicturePath() {
        // Second-resolution date name in PICTURE_DIR, without the gender, scale and position parts
        // of the overload.
        return getPicturePathByTime(RainbowFileUtil.PICTURE_DIR);
    }

    public static String getVideoCoverPath(int id) {
        // "position_" follows the timestamp with no separator, so id 3 gives THUMBNAIL_DIR +
        // "yyyyMMdd_HHmmssposition_3.jpeg".
        return new StringBuilder(THUMBNAIL_DIR).append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())).append("position_" + id).append(".jpeg").toString();
    }

    /**
     * Used by getFilesByFilter; accepts names ending in the stored suffix, compared
     * case-sensitively.
     */
    private static class SuffixFilter implements FilenameFilter {
        String suffix;
        public SuffixFilter(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(this.suffix);
        }
    }
}
