/*
 * Maps URLs to local file paths inside named caches, which may be grouped and are created and
 * loaded through CacheManager. Opened caches are kept in two concurrent maps keyed by
 * CacheManager.calcUniqueKey. Callers open a cache first or rely on CacheConfig group defaults,
 * save paths synchronously or on an AsyncTask, and read them back with get or asyncGet. A file
 * outside CacheConfig.DISK_BASE is moved by renameTo into the cache's local directory under an
 * MD5-derived name before it is recorded. Remote files are fetched through DownloadManager, moved
 * into the cache directory and then recorded, and listener results are posted back to the main
 * thread.
 */
package com.alibaba.mobileim.kit.weex;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import anetwork.channel.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件路径缓存帮助类
 */
public class ResourceCacheHelper {

    private static final String TAG = "Cachehelper";
    /**
     * When true, caches that are loaded from CacheManager or opened from CacheConfig defaults are
     * remembered in mConfigCacheMap; config(false) turns this off and empties that map.
     */
    private boolean mConfigCacheFlag = false;

    private static final String APPMONITOR_CHAIN_POINT                      = "template_helper";
    private static final String APPMONITOR_MODULE                      = "im_amp";
    /**
     * Caches opened explicitly through openCache, keyed by calcUniqueKey(cacheName, groupName);
     * lookups check this map first, and closeCache commits and removes entries only from here.
     */
    @NonNull
    private Map<String, Cache<String, FilePathCacheObject>> mCacheMap = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper so that listener callbacks raised on download threads run on the UI
     * thread.
     */
    @NonNull
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Second lookup table, consulted after mCacheMap, holding caches that were found or created
     * implicitly while mConfigCacheFlag was set.
     */
    @Nullable
    Map<String, Cache<String, FilePathCacheObject>> mConfigCacheMap = new ConcurrentHashMap<>();

    private ResourceCacheHelper() {

    }

    /**
     * 单例模式创建对象
     */
    public static ResourceCacheHelper getInstance() {
        // The holder class is initialized on first access, and JVM class initialization guarantees
        // that a single instance is created even under concurrent calls.
        return SingletonHolder.instance;
    }

    /**
     * 单例静态类，用来初始化单例对象
     */
    private static class SingletonHolder {
        private static ResourceCacheHelper instance = new ResourceCacheHelper();
    }

    /**
     * 回调方法
     */
    public interface CacheListener {
        /**
         * 参数是回调的结果
         */
        void onGetFinished(@NonNull String key, @Nullable String filePath);
    }

    /**
     * 是否使用配置
     */
    public synchronized void config(boolean configable) {
        mConfigCacheFlag = configable;
        // Disabling drops every implicitly remembered cache, while explicitly opened caches in
        // mCacheMap are kept.
        if (!mConfigCacheFlag) {
            if (mConfigCacheMap != null) {
                mConfigCacheMap.clear();
            }
        }
    }

    /**
     * 在使用cache前要先初始化组的类型和大小
     */
    public synchronized void initGroup(@NonNull String groupName, int type, int maxSize) {
        CacheManager.getInstance().initGroup(groupName, type, maxSize);
    }

    /**
     * 调用此方法来打开一个缓存对象
     * @param type 如果不存在，则需要创建，该参数为文件类型
     * @param maxSize 单个缓存文件的最大容量
     */
    public void openCache(@NonNull String cacheName, int type, int maxSize) {
        openCache(cacheName, null, type, maxSize);
    }

    /**
     * 调用此方法来打开一个缓存对象
     * @param type 如果不存在，则需要创建，该参数为文件类型
     * @param maxSize 单个缓存文件的最大容量
     */
    public void openCache(@NonNull String cacheName, @Nullable String groupName, int type, int maxSize) {
        synchronized (this) {
            // Explicit opens are recorded in mCacheMap so that later lookups find them before any
            // other source.
            openCacheImpl(cacheName, groupName, type, maxSize, mCacheMap);
        }
    }

    /**
     * 帮助方法，用来打开一个缓存
     * @param cacheMap 外部的记录信息
     */
    private Cache openCacheImpl(@NonNull String cacheName, @Nullable String groupName, int cacheType, int maxSize, @Nullable Map<String, Cache<String, FilePathCacheObject>> cacheMap) {
        // The monitor is reentrant, so callers that already hold the helper's lock, such as
        // openCache and configFileObjectCache, re-enter without blocking.
        synchronized (this) {
            CacheManager cacheManager = CacheManager.getInstance();

            // 如果指定的cache和group不存在，则会被创建
            cacheManager.createIfNotExist(cacheName, groupName, cacheType, maxSize);
            Cache cache = cacheManager.loadCache(cacheName, groupName);

            // A null cacheMap, which configFileObjectCache passes when mConfigCacheFlag is off,
            // means the cache is returned without being recorded anywhere.
            if (cache != null && cacheMap != null) {
                cacheMap.put(cacheManager.calcUniqueKey(cacheName, groupName), cacheManager.loadCache(cacheName, groupName));
            } else {
                cacheManager.isExisted(cacheName, groupName);
            }
            return cache;
        }
    }

    /**
     * 根据CacheConfig中的组配置打开缓存
     */
    private Cache configFileObjectCache(@NonNull String cacheName, @Nullable String groupName) {
        synchronized (this) {
            // Group settings come from the static CacheConfig tables, and the group is initialized
            // only when both its type and its max size are configured.
            Integer groupType = CacheConfig.mGroupTypeMap.get(groupName);
            Integer groupSize = CacheConfig.mGroupMaxSize.get(groupName);
            if (groupType != null && groupSize != null) {
                initGroup(groupName, groupType, groupSize);
            }

            Integer cacheType = CacheConfig.mGroupContentDefaultTypeMap.get(groupName);
            Integer cacheSize = CacheConfig.mGroupContentDefaultMaxSizeMap.get(groupName);
            // Without a default content type and size for the group no cache can be created, so
            // null is returned and loadFileObjectCache then reports the error.
            if (cacheType == null || cacheSize == null) {
                return null;
            }

            if (mConfigCacheFlag) {
                return openCacheImpl(cacheName, groupName, cacheType, cacheSize, mConfigCacheMap);
            } else {
                return openCacheImpl(cacheName, groupName, cacheType, cacheSize, null);
            }
        }
    }

    /**
     * 帮助方法，用来加载缓存对象
     */
    private Cache<String, FilePathCacheObject> loadFileObjectCache(@NonNull String key, @Nullable String groupName) {
        // Resolution order is mCacheMap, then mConfigCacheMap, then CacheManager.loadCache, and
        // last creation from CacheConfig defaults; the first non-null result is used.
        synchronized (this) {
            Cache<String, FilePathCacheObject> cache = null;
            CacheManager cacheManager = CacheManager.getInstance();

            // 读外部的缓存
            cache = mCacheMap.get(cacheManager.calcUniqueKey(key, groupName));
            if (cache == null && mConfigCacheMap != null) {
                cache = mConfigCacheMap.get(cacheManager.calcUniqueKey(key, groupName));
            }

            if (cache == null) {
                // 再到缓存中加载
                cache = cacheManager.loadCache(key, groupName);
                // A cache loaded from CacheManager is remembered only while config caching is on;
                // otherwise it is reloaded on every lookup.
                if (cache != null && mConfigCacheFlag && mConfigCacheMap != null) {
                    mConfigCacheMap.put(cacheManager.calcUniqueKey(key, groupName), cache);
                }
            }

            // Creates the cache from group defaults as a last resort; this step is skipped when
            // mConfigCacheMap is null.
            if (cache == null && mConfigCacheMap != null) {
                cache = configFileObjectCache(key, groupName);
            }

            // A null result tells every caller that the save or lookup failed.
            if (cache == null) {
                // 报告错误
                errorPoint("cache is not existed, please create cache. will use temp cache.", "key: ", key, " group: ", groupName);
                return cache;
            }
            return cache;
        }
    }

    /**
     * 存放单个文件到缓存
     * @param cacheName 缓存名字
     * @param filePath 文件在外部的路径
     * @return 返回文件被存放到缓存后，一个缓存内的标识符
     */
    @Nullable
    public String saveLocalPath(@NonNull String cacheName, @Nullable String groupName, @NonNull String url, @NonNull String filePath) {
        synchronized (this) {
            String finalPath;

            // A path that starts with DISK_BASE and is longer than it is stored as given. For
            // example, with DISK_BASE "/a/" the path "/a/x" is kept, while "/a/" itself or "/b/x"
            // is moved.
            if (filePath.length() > CacheConfig.DISK_BASE.length() && CacheConfig.DISK_BASE.equals(filePath.substring(0, CacheConfig.DISK_BASE.length()))) {
                // 输入的path合法
                finalPath = filePath;
            } else {
                // The target file name is the MD5 of filePath, not of url, and it is placed in
                // this cache's own directory.
                finalPath = makeLocalPath(cacheName, groupName, URLtoFileName(filePath));
                File fNewPath = new File(finalPath);
                File fOldPath = new File(filePath);

                // If the move fails, nothing is recorded and null is returned.
                if (!fOldPath.renameTo(fNewPath)) {
                    return null;
                }
            }

            // The entry is keyed by url and committed before the stored path is returned.
            Cache<String, FilePathCacheObject> cache = loadFileObjectCache(cacheName, groupName);
            if (cache != null) {
                FilePathCacheObject pathCache = new FilePathCacheObject();
                pathCache.setFilePath(finalPath);
                cache.put(url, pathCache);
                cache.commit();

                return finalPath;
            }
            return null;

        }
    }

    /**
     * 存放批量的文件列表
     * @param files 文件路径列表
     */
    @Nullable
    public List<String> saveLocalPath(@NonNull String cacheName, @Nullable String groupName, @NonNull List<String> files) {
        synchronized (this) {
            // The result stays null when the cache cannot be resolved. Otherwise it has one entry
            // per input, in input order, with null for each file that could not be moved.
            List<String> ret = null;
            Cache<String, FilePathCacheObject> cache = loadFileObjectCache(cacheName, groupName);

            if (cache != null) {
                ret = new ArrayList<>();
                for (int i = 0; i < files.size(); ++i) {
                    String oldFile = files.get(i);
                    String newFile = files.get(i);

                    // 不在缓存目录下的文件先移动到缓存目录
                    if (newFile.length() <= CacheConfig.DISK_BASE.length() || !CacheConfig.DISK_BASE.equals(newFile.substring(0, CacheConfig.DISK_BASE.length()))) {
                        newFile = makeLocalPath(cacheName, groupName, URLtoFileName(newFile));
                        File fNewFile = new File(newFile);
                        File fOldFile = new File(oldFile);

                        if (!fOldFile.renameTo(fNewFile)) {
                            ret.add(null);
                            continue;
                        }
                    }

                    FilePathCacheObject pathCache = new FilePathCacheObject();
                    pathCache.setFilePath(newFile);
                    // In this batch form each entry is keyed by its own final path rather than by
                    // a URL.
                    cache.put(newFile, pathCache);
                    ret.add(newFile);
                }

                // The cache and CacheManager are each committed once, after the whole batch has
                // been written.
                cache.commit();
                CacheManager.getInstance().commit();
            }
            return ret;
        }
    }

    /**
     * 异步保存，
     * @param cacheName 缓存名字
     * @param url key的名字
     * @param filePath 文件在外部的路径
     */
    public void asyncSaveLocalPath(@NonNull String cacheName, @NonNull String url, @NonNull String filePath) {
        asyncSaveLocalPath(cacheName, null, url, filePath, null);
    }

    /**
     * 异步保存
     * @param cacheName 缓存名字
     * @param groupName 组的名字
     * @param url key的名字
     * @param filePath 文件在外部的路径
     */
    public void asyncSaveLocalPath(@NonNull String cacheName, @Nullable String groupName, @NonNull String url, @NonNull String filePath) {
        asyncSaveLocalPath(cacheName, groupName, url, filePath, null);
    }

    /**
     * 异步保存
     * 由于是异步过程，因此一般不会立刻返回存储的键值
     * 带回调接口，在写入后，可以执行某些操作
     * @param cacheName 缓存名字
     * @param url key的名字
     * @param filePath 文件在外部的路径
     * @param listener 回调
     */
    public void asyncSaveLocalPath(@NonNull String cacheName, @NonNull String url, @NonNull String filePath, @Nullable CacheListener listener) {
        asyncSaveLocalPath(cacheName, null, url, filePath, listener);
    }

    /**
     * 异步保存
     * @param cacheName 缓存名字
     * @param groupName 组名字
     * @param url key的名字
     * @param filePath 文件在外部的路径
     * @param listener 回调
     */
    public void asyncSaveLocalPath(@NonNull String cacheName, @Nullable String groupName, @NonNull String url, @NonNull String filePath, CacheListener listener) {
        // The file move runs on the calling thread; only the cache write runs in the background.
        String finalPath;

        if (filePath.length() > CacheConfig.DISK_BASE.length() && CacheConfig.DISK_BASE.equals(filePath.substring(0, CacheConfig.DISK_BASE.length()))) {
            // 输入的path合法
            finalPath = filePath;
        } else {
            finalPath = makeLocalPath(cacheName, groupName, URLtoFileName(filePath));
            File fNewPath = new File(finalPath);
            File fOldPath = new File(filePath);

            // Here a failed move falls back to recording the original path instead of aborting.
            if (!fOldPath.renameTo(fNewPath)) {
                // 移动失败时使用原路径
                finalPath = filePath;
            }
        }

        final String path = finalPath;
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // Locks the outer helper, because inside the task "this" is the AsyncTask itself.
                synchronized (ResourceCacheHelper.this) {
                    CacheManager cacheManager = CacheManager.getInstance();

                    Cache<String, FilePathCacheObject> cache = loadFileObjectCache(cacheName, groupName);
                    if (cache != null) {
                        FilePathCacheObject pathCache = new FilePathCacheObject();

                        pathCache.setFilePath(path);
                        cache.put(url, pathCache);
                        cache.commit();
                        cacheManager.commit();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // AsyncTask delivers this on the main thread. The listener receives the path even
                // when no cache could be resolved and nothing was written.
                super.onPostExecute(aVoid);

                if (listener != null) {
                    listener.onGetFinished(url, path);
                }
            }
        }.execute();
    }

    /**
     * 异步方式去获取远程文件
     */
    public void asyncGetRemotePath(@NonNull String cacheName, @NonNull String remotePath) {
        asyncGetRemotePath(cacheName, null, remotePath, null);
    }

    /**
     * 异步方式去获取远程文件
     */
    public void asyncGetRemotePath(@NonNull String cacheName, @NonNull String remotePath, @Nullable CacheListener listener) {
        asyncGetRemotePath(cacheName, null, remotePath, listener);
    }

    /**
     * 异步方式去获取远程文件
     */
    public void asyncGetRemotePath(@NonNull String cacheName, @Nullable String groupName, @NonNull String remotePath) {
        asyncGetRemotePath(cacheName, groupName, remotePath, null);
    }

    /**
     * 精确的异步过程
     */
    public void asyncGetRemotePath(@NonNull final String cacheName, @Nullable final String groupName, @NonNull final String remotePath, @Nullable final CacheListener listener) {
        final CacheManager cacheManager = CacheManager.getInstance();
        // The local name is the MD5 of the full remote URL, so URLs that differ only in query
        // parameters get different files.
        final String fileName = URLtoFileName(remotePath);
        final String localDir = cacheManager.getLocalDir(cacheName, groupName);

        final String localPath = localDir + File.separator + fileName;
        final File file = new File(localPath);

        // The download is skipped only when the cache already maps this URL to exactly this path
        // and the file exists with a non-zero length. Even then the listener is notified later,
        // through the main handler.
        if (localPath.equals(get(cacheName,groupName, remotePath)) && file.exists() && file.length() > 0) {
            // 已经下载过，直接返回
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetFinished(remotePath, localPath);
                    }
                });
            }
            return;
        }

        synchronized (this) {
            DownloadManager downloadManager = DownloadManager.getInstance();
            // DownloadManager saves the file under fileName in its own location; onSuccess then
            // moves it to the cache's localPath.
            downloadManager.enqueue(remotePath, fileName, new DownloadManager.DownloadListener() {
                @Override
                public void onSuccess(int id, final String downloadPath) {
                    synchronized (this) {
                        File oldFile = new File(downloadPath);
                        if (oldFile.exists()) {
                            // After a successful move, recording is handed to asyncSaveLocalPath,
                            // which also notifies the listener once its background write finishes.
                            if (oldFile.renameTo(file)) {
                                asyncSaveLocalPath(cacheName, groupName, remotePath, localPath, listener);
                            } else {
                                // 报告错误
                                errorPoint("rename failed", "key: ", cacheName, " group: ", groupName);

                                if (listener != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onGetFinished(remotePath, null);
                                        }
                                    });

                                }
                            }
                        } else if (file.exists()) {
                            // 本地文件已存在，直接返回
                            if (listener != null) {
                                // The download left no file, but the target already exists, so
                                // that existing path is reported; no cache entry is written in
                                // this branch.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onGetFinished(remotePath, localPath);
                                    }
                                });
                            }
                        } else {
                            // 报告错误
                            errorPoint("asyncGetRemotePath: mut-thread or rename failed", "key: ", cacheName, " group: ", groupName);

                            if (listener != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onGetFinished(remotePath, null);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFail(int id, int errorCode, String errorMsg) {
                    // 报告错误
                    errorPoint("download failed.", "key: ", cacheName, " group: ", groupName);
                    // A failed download is reported to the listener as a null path on the main
                    // thread.
                    if (listener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGetFinished(remotePath, null);
                            }
                        });
                    }
                }

                @Override
                public void onProgress(int taskId, long current, long total) {

                }
            });
        }
    }

    /**
     * 获取一个本地路径
     */
    public String makeLocalPath(@NonNull String cacheName, @NonNull String fileName) {
        return makeLocalPath(cacheName, null, fileName);
    }

    /**
     * 用来生成一个本地路径，该路径和特定cache绑定，每个cache下存放文件的路径都独立
     * @param fileName 因为属于同一个cache，因此不同的fileName保证不重复
     */
    public String makeLocalPath(@NonNull String cacheName, String groupName, @NonNull String fileName) {
        CacheManager cacheManager = CacheManager.getInstance();
        // Joins the cache directory returned by CacheManager with fileName; for example, directory
        // "/d/c" and name "ab12" give "/d/c/ab12".
        return cacheManager.getLocalDir(cacheName, groupName) + File.separator + fileName;
    }

    /**
     * 获取一个文件路径
     */
    public String get(@NonNull String cacheName, @NonNull String url) {
        return get(cacheName,  null, url);
    }

    /**
     * 获取一个cache内的文件
     * @param cacheName 缓存名字
     * @param groupName 组名字
     * @param url 指定的url
     */
    public String get(@NonNull String cacheName, @Nullable String groupName, @NonNull String url) {
        String path = null;
        Cache<String, FilePathCacheObject> cache = null;
        CacheManager.getInstance();

        // Returns null both when the cache cannot be resolved and when url has no entry in it.
        cache = loadFileObjectCache(cacheName, groupName);
        if (cache != null) {
            FilePathCacheObject cacheObject = cache.get(url);
            if (cacheObject == null) {
                path = null;
            } else {
                path = cacheObject.getFilePath();
            }
        }
        return path;
    }

    /**
     * 异步获取缓存中的文件，会在主线程中回调
     */
    public void asyncGet(@NonNull String cacheName, @Nullable String groupName, @NonNull String url, @Nullable CacheListener listener) {
        // The lookup runs on the AsyncTask background thread, and the listener is called from
        // onPostExecute with the path or null.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return ResourceCacheHelper.this.get(cacheName, groupName, url);
            }

            @Override
            protected void onPostExecute(String s) {
                if (listener != null) {
                    listener.onGetFinished(url, s);
                }
            }
        }.execute();
    }

    /**
     * 复杂的url转本地文件名
     * 其中还包括了get参数
     */
    public String URLtoFileName(@NonNull String url) {
        // Hashes the URL's bytes in the platform default charset, so the whole string, including
        // any query part, determines the name.
        return MD5Util.getInstance().getMD5String(url.getBytes());
    }

    /**
     * 获取url中的简单文件名，根据"/"分的最后一个字串作为名字。后面的get参数都被忽略
     */
    public String SimpleURLtoFileName(@NonNull String url) {
        int index = url.lastIndexOf('/');
        String path;
        if (index == -1 || index >= url.length()) {
            path = url;
        } else {
            path = url.substring(index + 1);
        }

        return URLUtil.encode(path, "UTF-8");
    }

    /**
     * 将缓存关闭
     */
    public void closeCache(@NonNull String cacheName) {
        closeCache(cacheName, null);
    }

    /**
     * 关闭指定的cache，提交后从记录中移除
     */
    public void closeCache(@NonNull String cacheName, @Nullable String groupName) {
        synchronized (this) {
            CacheManager cacheManager = CacheManager.getInstance();

            String key = cacheManager.calcUniqueKey(cacheName, groupName);

            // Only caches opened explicitly are committed and forgotten here; entries in
            // mConfigCacheMap are left untouched.
            if (mCacheMap.containsKey(key)) {
                Cache<String, FilePathCacheObject> cache = mCacheMap.get(key);

                if (cache != null) {
                    cache.commit();
                }

                mCacheMap.remove(key);
            }
        }
    }

    /**
     * Builds the detail text from args with buildString, swallowing any exception; a null args
     * array returns at once.
     */
    private void errorPoint(String msg, Object ... args) {
        if (args == null) {
            return;
        }

        try {
            String param = buildString(args);
        } catch (Exception e) {

        }

    }

    /**
     * StringBuilder.append turns null elements into "null", and a null array yields an empty
     * string.
     */
    private static String buildString(Object ... object) {

        StringBuilder sb = new StringBuilder();
        if (object == null) {
            return sb.toString();
        }

        for (Object o : object) {
            sb.append(o);
        }
        return sb.toString();
    }
}
