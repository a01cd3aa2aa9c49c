/*
 * Resolves a per-app video cache folder and lazily builds one shared HttpProxyCacheServer that
 * stores video there. It can also delete a URL's cached file by its MD5-derived name. Deletion and
 * the server both use cacheDirectory, so they act on the same folder.
 */
package com.alibaba.android.rainbow_infrastructure.player;

import android.content.Context;
import android.os.Environment;

import com.alibaba.android.rainbow_infrastructure.RainbowSdk;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;

public class VideoCacheUtil {

    private static final String CACHE_DIR_NAME = "video_cache";
    private static HttpProxyCacheServer proxyServer = null;
    /**
     * Set during class initialization, so RainbowSdk.getApplication() must already return a
     * context when this class is first used.
     */
    public static File cacheDirectory = VideoCacheUtil.getIndividualCacheDirectory(RainbowSdk.getApplication());

    private static File resolveCacheRoot(Context context) {
        // getExternalStorageState may throw NullPointerException; fall back to the internal cache then.
        String storageState = "";
        try {
            storageState = Environment.getExternalStorageState();
        } catch(NullPointerException e) { }

        // An empty state left by the caught exception counts as not mounted, and a null result
        // from RainbowFileUtil also falls back to the internal path.
        File externalRoot = Environment.MEDIA_MOUNTED.equals(storageState) ? RainbowFileUtil.getCacheDir(context) : null;

        return externalRoot == null ? new File("/data/data/" + context.getPackageName() + "/cache/") : externalRoot;
    }

    public static boolean deleteCacheFile(String url) {
        if (url == null) {
            return false;
        }
        String fileName = new Md5FileNameGenerator().generate(url);
        File file = new File(cacheDirectory, fileName);
        if (file.exists()) {
            return file.delete();
        } else {
            // This name with .download appended is tried only when the finished file is missing.
            file = new File(file.getAbsoluteFile() + ".download");
            if (file.exists()) {
                return file.delete();
            } else {
                return false;
            }
        }
    }

    public static File getIndividualCacheDirectory(Context context) {
        File appCacheDir = resolveCacheRoot(context);
        return new File(appCacheDir, CACHE_DIR_NAME);
    }

    /**
     * Synchronized so concurrent first calls build only one server; the context is used only on
     * that first call.
     */
    public synchronized static HttpProxyCacheServer getProxyServer(Context context) {
        if (proxyServer == null) {
            HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context);
            builder.cacheDirectory(cacheDirectory);
            // 380 MiB is 398,458,880 bytes, which fits in an int.
            builder.maxCacheSize(380 * 1024 * 1024);
            proxyServer = builder.build();
        }
        return proxyServer;
    }

}
