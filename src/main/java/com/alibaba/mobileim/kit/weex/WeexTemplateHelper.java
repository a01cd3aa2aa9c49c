/*
 * Loads template text for a URL into an in-memory LRU cache and tells listeners once it is there.
 * renderRemote first decides whether the stored copy is stale, using a per-URL timestamp in
 * SharedPreferences; it does this once per URL for this helper, and if the copy is stale it moves
 * the file to a .tmp name. recordTask then merges concurrent requests so that one fetch runs per
 * URL. getRemoteTextTask asks ResourceCacheHelper for a local path, asyncReadFileToMem reads that
 * file off the main thread, and notifyTask calls every waiting listener. Callers then read the
 * text with getMemTpl; after destroy, finished reads are dropped instead of cached.
 */
package com.alibaba.mobileim.kit.weex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WeexTemplateHelper {
    /**
     * Holds template text keyed by URL; its size comes from maxTplCache, which is 50 when the
     * no-argument constructor is used.
     */
    private LruCache<String, String> mTplMemCache;
    private boolean mIsDestory = false;
    /**
     * URLs already checked for staleness, so the rename-and-refresh step runs at most once per URL
     * for the life of this helper.
     */
    private Set<String> mFirstUrlSet = new HashSet();
    /**
     * Added to a System.currentTimeMillis() value in isInCacheTime, so it is read in milliseconds;
     * setTimeout changes only the checks made after it.
     */
    private long mTimeout = 2592000L;
    private static final String TAG = "WeexTemplateHelper";
    private static final String SP_NAME_MSGCENTER_WEEX_TEMPLATE = "msgcenter_weex_tpl";
    private static final String KEY_MSGCENTER_WEEX_TEMPLATE_STORE_TIME_PRIX = "msgcenter_weex_tpl_s#";
    private SharedPreferences mSharedPreferences;
    /**
     * Listeners waiting per URL while a fetch is in flight; an entry exists only from recordTask
     * until asyncReadFileToMem finishes.
     */
    private Map<String, List<WeexTemplateHelper.TaskListener>> mRecordMap = new HashMap();
    private static final long WEEX_ALL_TIMEOUT_DEFAULT = 2592000L;

    public WeexTemplateHelper(int maxTplCache) {
        this.mTplMemCache = new LruCache(maxTplCache);
    }

    public WeexTemplateHelper() {
        this(50);
    }

    /**
     * outListener runs only after the template text is in the memory cache; if the read yields no
     * text, it is never called.
     */
    public void renderRemote(Context context, final String url, boolean forceRefresh, WeexTemplateHelper.TaskListener outListener) {
        boolean needReflush = false;
        String mainFileName;
        if(!this.mFirstUrlSet.contains(url)) {
            // forceRefresh matters only on the first call for a URL, because later calls skip this
            // whole block.
            if(forceRefresh || !this.isInCacheTime(context, url)) {
                mainFileName = ResourceCacheHelper.getInstance().URLtoFileName(url);
                String srcPath = CacheManager.getInstance().getLocalDir("common", "weex_tpl") + File.separator + mainFileName;
                File file = new File(srcPath);
                if(file.exists()) {
                    // Move the cached template aside so a fresh copy is downloaded; the old one stays as fallback
                    String dstPath = CacheManager.getInstance().getLocalDir("common", "weex_tpl") + File.separator + mainFileName + ".tmp";
                    File dstFile = new File(dstPath);
                    // needReflush becomes true only when the rename succeeds, so the timestamp is
                    // renewed only after an actual refresh attempt.
                    if(file.renameTo(dstFile)) {
                        needReflush = true;
                    }
                }
            }

            this.mFirstUrlSet.add(url);
        }

        // Copied into a final local so the anonymous listener can read it.
        final boolean finalNeedReflush = needReflush;
        this.recordTask(url, new WeexTemplateHelper.TaskListener() {
            public void onFinish(String url) {
                // Listener work, including the timestamp write, happens only when the cache holds
                // non-empty text for the URL.
                if(!TextUtils.isEmpty(WeexTemplateHelper.this.mTplMemCache.get(url))) {
                    if(finalNeedReflush) {
                        if(WeexTemplateHelper.this.mSharedPreferences == null) {
                            WeexTemplateHelper.this.mSharedPreferences = context.getSharedPreferences("msgcenter_weex_tpl", Context.MODE_PRIVATE);
                        }

                        SharedPreferences.Editor editor = WeexTemplateHelper.this.mSharedPreferences.edit();
                        // The key is the prefix plus the MD5 of the url, the same key
                        // isInCacheTime reads.
                        editor.putLong("msgcenter_weex_tpl_s#" + MD5Util.getInstance().getMD5String(url), System.currentTimeMillis());
                        editor.apply();
                    }

                    if(outListener != null) {
                        outListener.onFinish(url);
                    }

                }
            }
        });
    }

    private void recordTask(String url, WeexTemplateHelper.TaskListener listener) {
        // Only the first listener for a url starts a fetch; later ones join its list until
        // notifyTask clears it. If the read gives no text or the helper is destroyed, the entry
        // is dropped without calling its listeners, so a later request starts a new fetch.
        if(this.mRecordMap.containsKey(url)) {
            this.mRecordMap.get(url).add(listener);
        } else {
            List<WeexTemplateHelper.TaskListener> newList = new ArrayList();
            newList.add(listener);
            this.mRecordMap.put(url, newList);
            this.getRemoteTextTask(url);
        }

    }

    private void notifyTask(String url) {
        // Runs the listeners in the order they joined, then removes the entry so the next request
        // starts a new fetch.
        Iterator<WeexTemplateHelper.TaskListener> iterator = this.mRecordMap.get(url).iterator();

        while(iterator.hasNext()) {
            WeexTemplateHelper.TaskListener taskListener = iterator.next();
            taskListener.onFinish(url);
        }

        this.mRecordMap.remove(url);
    }

    private void getRemoteTextTask(final String url) {
        ResourceCacheHelper.getInstance().asyncGetRemotePath("common", "weex_tpl", url, new ResourceCacheHelper.CacheListener() {
            public void onGetFinished(@NonNull String key, @Nullable String localPath) {

                // On an empty path, the .tmp copy that renderRemote moved aside is read instead;
                // if that gives no text, onPostExecute drops the request.
                if(!TextUtils.isEmpty(localPath)) {
                    WeexTemplateHelper.this.asyncReadFileToMem(url, localPath);
                } else {
                    String mainFileName = ResourceCacheHelper.getInstance().URLtoFileName(url);
                    String srcPath = CacheManager.getInstance().getLocalDir("common", "weex_tpl") + File.separator + mainFileName + ".tmp";
                    WeexTemplateHelper.this.asyncReadFileToMem(url, srcPath);
                }

            }
        });
    }

    private void asyncReadFileToMem(final String url, @NonNull final String localPath) {
        (new AsyncTask<Void, Void, Void>() {
            String text;

            protected Void doInBackground(Void... params) {
                // Runs on a worker thread; onPostExecute then runs on the main thread, where the
                // cache and the map are changed.
                this.text = FileUtil.readTextFile(localPath);
                return null;
            }

            protected void onPostExecute(Void result) {

                super.onPostExecute(result);
                if(!TextUtils.isEmpty(this.text) && !WeexTemplateHelper.this.mIsDestory) {
                    WeexTemplateHelper.this.mTplMemCache.put(url, this.text);
                    WeexTemplateHelper.this.notifyTask(url);
                } else {
                    WeexTemplateHelper.this.mRecordMap.remove(url);
                }
            }
        }).execute(new Void[0]);
    }

    private boolean isInCacheTime(Context context, String url) {

        if(this.mSharedPreferences == null) {
            this.mSharedPreferences = context.getSharedPreferences("msgcenter_weex_tpl", Context.MODE_PRIVATE);
        }

        // With no stored time, getLong returns Long.MIN_VALUE, and MIN_VALUE plus the timeout
        // stays negative, so an unstamped URL always counts as stale. Example: stamped at
        // 1,000,000 with timeout 2,592,000, the copy counts as fresh until 3,592,000.
        long lastStoreTime = this.mSharedPreferences.getLong("msgcenter_weex_tpl_s#" + MD5Util.getInstance().getMD5String(url), -9223372036854775808L);
        long nextTimeout = lastStoreTime + this.mTimeout;
        return System.currentTimeMillis() < nextTimeout;
    }

    public void setTimeout(long timeout) {
        this.mTimeout = timeout;
    }

    public long getTimeout() {

        return this.mTimeout;
    }

    public boolean isDestory() {
        return this.mIsDestory;
    }

    /**
     * Returns null when the URL was never loaded or has been evicted from the LRU.
     */
    public String getMemTpl(String url) {
        return this.mTplMemCache.get(url);
    }

    /**
     * Only sets the flag; reads already running still finish, but their text is discarded and
     * their listeners are not called.
     */
    public void destroy() {
        this.mIsDestory = true;
    }

    public interface TaskListener {
        void onFinish(String url);
    }
}
