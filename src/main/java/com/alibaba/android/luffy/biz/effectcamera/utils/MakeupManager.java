/*
 * Keeps one shared list of makeup filter items and downloads the files they need. A request first
 * reads a JSON list saved in a key-value store, then on an IO thread asks a remote API, saving any
 * non-empty reply back to the store. On the main thread it merges the list with item records saved
 * in Realm, so items whose unpacked folder still exists are marked ready, and it starts downloads
 * for items flagged for pre-download. Registered callbacks are told when a list is available. A
 * request state field decides whether init starts a new request, waits for the running one, or
 * answers a new callback at once.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.bean.MakeupConfig;
import com.alibaba.android.luffy.biz.effectcamera.widget.BeautyMakeupMenu;
import com.alibaba.android.luffy.biz.web.QueryResultListener;
import com.alibaba.android.luffy.download.exception.DownloadException;
import com.alibaba.android.luffy.download.DownloadCallBack;
import com.alibaba.android.luffy.download.DownloadManager;
import com.alibaba.android.luffy.download.DownloadRequest;
import com.alibaba.android.luffy.io.DownloadDirectories;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.resource.MakeupResourceApi;
import com.alibaba.android.rainbow_data_remote.api.resource.QueryResourceByIdApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.MakeupResourceBean;
import com.alibaba.android.rainbow_data_remote.model.resource.MakeupResourceVO;
import com.alibaba.android.rainbow_data_remote.model.resource.QueryResourceByIdVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.MakeupItemBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.KeyValueBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Created lazily by getInstance. Items carry a status code: 1 when the list is built or a download
 * fails, 2 once a download starts, 3 once the item's zip is unpacked or its saved folder is found.
 */
public class MakeupManager {
    private static final String TAG = "MakeupManager";

    private static MakeupManager instance;

    /**
     * Set only from the key-value cache by initMakeupFromCache. The request code uses a local
     * variable of the same name, so a network reply never lands here. The result handler checks
     * this field to choose between retrying and notifying callbacks.
     */
    private MakeupResourceVO resourceVO;
    /**
     * True when the device had no network at request time. It stops the automatic retry and is
     * what needRetry reports.
     */
    private boolean retryNeeded = false;

    /**
     * Main-looper handler used only to post the delayed retry.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 回调
    private List<FilterDataCallbacks.MakeupUpdateCallback> callbacks
        = new ArrayList<>();

    // 当前请求的状态
    private int requestState = 0;
    /**
     * NONE lets init start a new request, REQUESTING makes init return at once, and
     * REQUEST_COMPLETED makes init answer a new callback immediately.
     */
    private static final int NONE = 0x00;
    private static final int REQUESTING = 0x01;
    private static final int REQUEST_COMPLETED = 0x02;

    // 重试次数
    private AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * 内存缓存
     * 新的列表
     */
    private List<MakeupItemBean> makeupItemList
        = Collections.synchronizedList(new ArrayList<MakeupItemBean>());

    /**
     * 需要预下载的化妆滤镜列表
     */
    private List<MakeupItemBean> pendingDownloadList = new ArrayList<>();

    /**
     * Copies of every item record saved in Realm, rebuilt by refreshLocalItemsFromRealm and
     * matched by id against the remote list.
     */
    private List<MakeupItemBean> localItemList = Collections.synchronizedList(new ArrayList<MakeupItemBean>());

    // 下载的化妆滤镜zip包个数
    private int needDownloadSize = 0;
    /**
     * Counts downloads that reached onCompleted. When it equals needDownloadSize, the local
     * records are reloaded and the pending list is cleared.
     */
    private AtomicInteger downloadedCount = new AtomicInteger(0);

    /**
     * Makes only the first initMakeupFromCache call read the cache. Later calls return null.
     */
    private AtomicBoolean cacheInitialized = new AtomicBoolean(false);

    private MakeupManager() {
    }

    /**
     * Reads the JSON saved under the manager's key and parses it into a MakeupResourceBean. It
     * wraps that bean's list in a new VO and keeps the raw string as the VO result. Returns null
     * if nothing is stored or parsing yields null.
     */
    private MakeupResourceVO loadVOFromRealm() {
        String result = KeyValueBean.getValue("key_makeup_manager");
        if (TextUtils.isEmpty(result)) {
            LogUtils.e(TAG, "getVOFromRealm result is null...");
            return null;
        }

        MakeupResourceVO resourceVO = new MakeupResourceVO();
        MakeupResourceBean resourceBean = JSON.parseObject(result, new TypeReference<MakeupResourceBean>() {});
        if (resourceBean == null) {
            LogUtils.e(TAG, "getVOFromRealm resourceBean is null...");
            return null;
        }

        resourceVO.setResourceList(resourceBean.getResourceList());
        resourceVO.setResult(result);

        return resourceVO;
    }

    /**
     * Synchronized on the instance, the same lock as initMakeupItemList and
     * downloadMakeupItemList, so the local list is never rebuilt while items are being matched
     * against it. The list is cleared first, so it stays empty if no Realm is available. Records
     * are detached with copyFromRealm and walked backwards, so localItemList holds them in reverse
     * query order, each as a new bean built from all fields. The Realm is closed before returning.
     */
    private synchronized void refreshLocalItemsFromRealm() {
        this.localItemList.clear();

        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }
        RealmResults<MakeupItemBean> allResults = realm.where(MakeupItemBean.class).findAll();
        if (allResults != null && allResults.size() > 0) {
            List<MakeupItemBean> allLocalItems = realm.copyFromRealm(allResults);
            for (int i = allLocalItems.size()-1; i >= 0; i--) {
                MakeupItemBean item = allLocalItems.get(i);
                if (item != null) {
                    localItemList.add(new MakeupItemBean(item.getId(), item.getIcon(), item.getName(), item.getFileUrl(), item.getFodderInfo(), item.getFodderRef(), item.getNameBgcolor(), item.getIntensityMin(), item.getIntensityMax(), item.getIntensity(), item.getOrderNum(), item.getPreDownload(), item.getAppVersion(), item.getLocalPath(), item.getStatus()));
                }
            }
        }
        realm.close();
    }

    /**
     * On the first call it loads the cached VO into the field and reloads local records. If there
     * is no cached VO, it resets the stored update timestamp to 0.
     */
    private MakeupResourceVO initMakeupFromCache() {
        if (cacheInitialized.getAndSet(true)) return null;
        LogUtils.e(TAG, "initMakeupFromCache");
        resourceVO = loadVOFromRealm();
        refreshLocalItemsFromRealm();
        if (resourceVO == null) {
            LogUtils.e(TAG, "initMakeupFromCache, vo is null...");
            PreferenceUtils.getInstance().putLong("key_makeup_update_timestamp", 0);
        }
        return resourceVO;
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized MakeupManager getInstance() {
        if (instance == null) {
            instance = new MakeupManager();
        }
        return instance;
    }

    /**
     * 获取到化妆滤镜列表
     */
    private synchronized void initMakeupItemList(MakeupResourceVO vo) {
        // Builds makeupItemList from a VO. A null VO or an empty resource list returns early and
        // leaves the previous item list and pending list unchanged.
        if (vo == null) {
            LogUtils.e(TAG, "initMakeupItemList vo is null");
            return;
        }
        List<MakeupItemBean> resourceList = vo.getResourceList();
        if (resourceList == null || resourceList.size() == 0) {
            return;
        }
        LogUtils.e(TAG, "initMakeupItemList resourceList = " + resourceList.size());

        // The pending list is rebuilt from this VO alone. Items flagged for pre-download are
        // added, then removed again if a saved folder is found.
        pendingDownloadList.clear();
        for (int i = 0; i < resourceList.size(); i++) {
            MakeupItemBean item = resourceList.get(i);
            if (item != null) {
                // 更新状态
                item.setStatus(1);

                // 需要预下载
                if (item.getPreDownload() == 1) {
                    // Added before the local check below. For example, an item with preDownload 1
                    // whose local record still has its folder is added here and removed a few
                    // lines later.
                    pendingDownloadList.add(item);
                }

                if (localItemList != null && localItemList.size() > 0) {
                    for (int j = 0; j < localItemList.size(); j++) {
                        MakeupItemBean localItem = localItemList.get(j);
                        // Items match on id only. The loop stops only at a match whose folder
                        // exists. A match whose folder is gone leaves the item at status 1 with no
                        // local path.
                        if (localItem != null && localItem.getId() == item.getId()) {
                            //  判断本地是否有文件
                            if (hasLocalFile(localItem)) {
                                // The remote item takes the saved path, so getMakeupConfig can
                                // read its files without downloading again.
                                item.setLocalPath(localItem.getLocalPath());
                                item.setStatus(3);
                                // 需要预下载,但本地已经有了
                                pendingDownloadList.remove(item);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The synchronized list is cleared and refilled in place, so callers that hold the list
        // from getMakeupItemList see the new contents.
        makeupItemList.clear();
        makeupItemList.addAll(resourceList);
    }

    /**
     * True only when the item has a non-empty local path that exists on disk. It does not check
     * the folder's contents.
     */
    private boolean hasLocalFile(MakeupItemBean item) {
        if (item == null) {
            return false;
        }
        if (!TextUtils.isEmpty(item.getLocalPath())) {
            File localPath = new File(item.getLocalPath());
            if (localPath.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets REQUESTING before the work starts, so an init call made meanwhile only registers its
     * callback. The callable returns a pair: the VO to use and whether the API answered
     * successfully.
     */
    private void requestMakeupResource() {
        requestState = REQUESTING;
        Observable.fromCallable(() -> {
            // The pair is built in two places. Without network it is the cached VO (null after the
            // first call) with update false. Otherwise it is the API VO if its list is non-empty,
            // else the cached one, with update true whenever the API reports success.
            boolean update = false;
            MakeupResourceVO resourceVO = initMakeupFromCache();
            if (!NetworkUtils.isNetworkAvailable(RBApplication.getInstance())) {
                retryNeeded = true;
                return new Object[]{resourceVO, update};
            }
            retryNeeded = false;
            PreferenceUtils.getInstance().getLong("key_makeup_update_timestamp", 0);

            Map<String, String> params = new HashMap<>();
            params.put("lastTime", String.valueOf(0));
            MakeupResourceVO vo = (MakeupResourceVO) ApiRequestProxy.acquireVO(new MakeupResourceApi(), params, null);
            if (BaseVO.isVOSuccess(vo)) {
                if (vo.getResourceList() != null && vo.getResourceList().size() > 0) {
                    // Only a successful reply with a non-empty list overwrites the stored JSON and
                    // the update timestamp. An empty successful reply keeps the old cache.
                    saveVOToRealm(vo);
                    resourceVO = vo;
                    PreferenceUtils.getInstance().putLong("key_makeup_update_timestamp", System.currentTimeMillis());
                }
                update = true;
            }
            return new Object[]{resourceVO, update};
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object -> {
            MakeupResourceVO vo = (MakeupResourceVO) object[0];
            boolean update = (boolean) object[1];
            LogUtils.e(TAG, "makeupResource vo = " + vo +" update = " + update);
            // With a VO, the list is rebuilt, pre-downloads start, and every registered callback
            // is told, in that order.
            if (vo != null) {
                initMakeupItemList(vo);
                downloadMakeupItemList();
                for (int i = 0; i < callbacks.size(); i++) {
                    FilterDataCallbacks.MakeupUpdateCallback callback = callbacks.get(i);
                    callback.requestCompleted();
                }
            } else {
                // No VO and no cached field means nothing to show. The counter allows up to three
                // tries: counts 1 and 2 post a retry after one second, count 3 resets the counter
                // to 0 and gives up. A missing network gives up at once.
                if (resourceVO == null) {
                    int curRetryCount = retryCount.incrementAndGet();
                    if (retryNeeded || curRetryCount >= 3) {
                        retryCount.compareAndSet(curRetryCount, 0);
                        // 网络获取不到数据
                        requestState = NONE;
                    } else {
                        // requestState stays REQUESTING until this runnable runs, so init calls in
                        // the gap do not start a second request. It resets the state to NONE
                        // before calling init, because init returns while the state is REQUESTING.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestState = NONE;
                                init(null);
                            }
                        }, 1000);
                    }
                    // Returns before the update check below, so the state chosen on the retry
                    // branch is not overwritten.
                    return;
                } else {
                    // A VO was cached by an earlier call, so callbacks are told even though this
                    // request brought nothing new.
                    for (int i = 0; i < callbacks.size(); i++) {
                        FilterDataCallbacks.MakeupUpdateCallback callback = callbacks.get(i);
                        callback.requestCompleted();
                    }
                }
            }
            // Only a successful API answer marks the request complete. Otherwise the state returns
            // to NONE, so the next init asks again.
            if (update) {
                requestState = REQUEST_COMPLETED;
            } else {
                requestState = NONE;
            }
        }, throwable -> {
            // On an exception in the callable, the state returns to NONE so that a later init can
            // start a new request.
            requestState = NONE;
            LogUtils.e(TAG, "requestMakeupResource failed " + throwable);
        });
    }
    /**
     * Stores the VO's raw result string, which loadVOFromRealm later parses as a
     * MakeupResourceBean.
     */
    private void saveVOToRealm(MakeupResourceVO vo) {
        KeyValueBean.saveOrUpdate("key_makeup_manager", vo.getResult());
    }

    /**
     * Deletes the first record with this id inside a transaction. The transaction is committed
     * even when no record matches.
     */
    public void deleteMakeupItemNewFromDB(long itemId) {
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }
        realm.beginTransaction();
        MakeupItemBean makeupItemBeanNew = realm.where(MakeupItemBean.class).equalTo("id", itemId).findFirst();
        if (makeupItemBeanNew != null) {
            makeupItemBeanNew.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Downloads and unpacks one item's zip. Status 2 means a download is already running, so the
     * call is ignored. Status 3 reports success at once without downloading.
     */
    public void downloadMakeupItem(final MakeupItemBean item, BeautyMakeupMenu.DownloadCallback callback) {
        if (item == null || item.getStatus() == 2) {
            return;
        }
        if (item.getStatus() == 3) {
            if (callback != null) {
                callback.onDownloadMakeupSuccess(item);
            }
            return;
        }
        // A null callback is how downloadMakeupItemList calls this method. In that case the item's
        // sticker material is also fetched through StickerManager.
        if (callback == null) {
            StickerManager.getInstance().downloadStickerItem(item.getFodderInfo(), true, null);
        }
        // Saved as "<id>.zip" in the makeup download folder, for example "42.zip" for item 42.
        DownloadRequest request = new DownloadRequest.Builder()
                .setUri(item.getFileUrl())
                .setName(item.getId() +".zip")
                .setFolder(DownloadDirectories.getEffectDownloadDir("makeup"))
                .build();
        DownloadManager.getInstance().download(request, new DownloadCallBack() {
            @Override
            public void onCompleted(String path) {
                LogUtils.e(TAG, "downloadMakeupItem onCompleted path = "+ path);
                // Unpacked into a folder named after the item id. Only a zip that yields at least
                // one file sets the path and status 3 and saves the item to Realm.
                String filterDir = DownloadDirectories.getUnZipDir(item.getId() + "").toString();
                List<File> files = RainbowFileUtil.unZipFile(path, filterDir);
                if (files != null && files.size() > 0) {
                    item.setLocalPath(filterDir);
                    item.setStatus(3);
                    saveFilterItemBean(item);
                }
                // Incremented even when unzipping yields no files, so the count tracks completed
                // downloads, not successful unpacks.
                int downloadItemCount = downloadedCount.incrementAndGet();
                LogUtils.e(TAG, "downloadMakeupResult downloadMakeupItemCount = " + downloadItemCount + " needDownloadSize = " + needDownloadSize);
                // With three pending items, needDownloadSize is 3, so the third completion reloads
                // local records and clears the pending list.
                if (downloadItemCount == needDownloadSize) {
                    LogUtils.e(TAG, "download makeup success, refresh makeup download list...");
                    refreshLocalItemsFromRealm();
                    pendingDownloadList.clear();
                }
                if (callback != null) {
                    callback.onDownloadMakeupSuccess(item);
                }
            }

            @Override
            public void onProgress(long downloadedBytes, long totalBytes, int progress) {

            }

            @Override
            public void onFailed(DownloadException e) {
                LogUtils.e(TAG, "downloadMakeupItem onFailed");
                // Resetting to 1 lets downloadMakeupItemList or a user tap start this item again.
                // Failures do not add to downloadedCount.
                if (item != null) {
                    item.setStatus(1);
                }
                if (callback != null) {
                    callback.onDownloadMakeupFailed();
                }
            }

            @Override
            public void onStarted() {
                // Status 2 is set here, not when the download is requested, so repeated calls made
                // before the download starts are not caught by the status-2 check.
                if (item != null) {
                    item.setStatus(2);
                }
                if (callback != null) {
                    callback.onDownloadMakeupStart();
                }
            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnected(long total, boolean isRangeSupport) {

            }

            @Override
            public void onDownloadPaused() {

            }

            @Override
            public void onDownloadCanceled() {

            }
        });
    }

    /**
     * Synchronized with initMakeupItemList, so the pending list does not change while it is being
     * read. Does nothing when the list is empty.
     */
    public synchronized void downloadMakeupItemList() {
        if (pendingDownloadList.size() == 0) {
            return;
        }
        LogUtils.e(TAG, "downloadMakeupItemList size = "+ pendingDownloadList.size());
        // Set to the full pending size before the loop. Items skipped below, such as those at
        // status 2, are still counted in it.
        needDownloadSize = pendingDownloadList.size();
        for (int i = 0; i < needDownloadSize; i++) {
            MakeupItemBean makeupItem = pendingDownloadList.get(i);
            if (makeupItem != null) {
                // Only items at status 1 are started. Ready items and items already downloading
                // are passed over.
                if (makeupItem.getStatus() == 1) {
                    downloadMakeupItem(makeupItem, null);
                }
            }
        }
    }

    /**
     * Looks for a file named info.json, in any letter case, among the files under the item's local
     * path. Returns null when the path is empty, no such file exists, or reading fails.
     */
    public MakeupConfig getMakeupConfig(MakeupItemBean item) {
        if (item != null && !TextUtils.isEmpty(item.getLocalPath())) {
            List<File> allFiles = DownloadDirectories.listAllFiles(item.getLocalPath());
            if (allFiles != null && allFiles.size() > 0) {
                for (int i = 0; i < allFiles.size(); i++) {
                    if ("info.json".equalsIgnoreCase(allFiles.get(i).getName())) {
                        try {
                            FileInputStream in = new FileInputStream(allFiles.get(i));
                            InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
                            BufferedReader br = new BufferedReader(inputStreamReader);
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            // Lines are joined without separators. This is harmless for JSON, but
                            // it changes any line breaks inside string values.
                            while ((line = br.readLine()) != null) {
                                sb.append(line);
                            }
                            br.close();
                            inputStreamReader.close();
                            return JSON.parseObject(sb.toString(), MakeupConfig.class);
                        } catch (Exception e) {
                            // An exception skips this file and the loop goes on, so the method
                            // ends with null unless a later file matches.
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        return null;
    }

    /**
     * The path is a comma-separated list of item ids, and one id is picked at random. For "12,34",
     * index 0 or 1 is chosen and the item with that id is returned.
     */
    public MakeupItemBean getMakeupItemByFilter(String filterPath) {
        if (TextUtils.isEmpty(filterPath) || makeupItemList.size() == 0) {
            return null;
        }
        String[] split = filterPath.split(",");
        // String.split drops trailing empty strings, so an input such as "," gives a zero-length
        // array. Random.nextInt(0) would then throw.
        if (split == null || split.length <= 0) {
            return null;
        }
        Random random = new Random();
        String filterId = split[random.nextInt(split.length)];
        for (int i = 0; i < makeupItemList.size(); i++) {
            MakeupItemBean item = makeupItemList.get(i);
            if (item != null) {
                try {
                    if (item.getId() == Long.parseLong(filterId)) {
                        return item;
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric chosen id throws on every item, so the method returns null.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public MakeupItemBean getMakeupItemById(long makeupId) {
        // Ids of 0 or below never match and return null.
        if (makeupId <= 0 || makeupItemList == null || makeupItemList.size() == 0) {
            return null;
        }
        for (int i = 0, size = makeupItemList.size(); i < size; i++) {
            MakeupItemBean item = makeupItemList.get(i);
            if (item != null && item.getId() == makeupId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the manager's own synchronized list. initMakeupItemList clears and refills it in
     * place.
     */
    public List<MakeupItemBean> getMakeupItemList() {
        return makeupItemList;
    }

    /**
     * Returns 0 both for the first item and for an item that is not found, so callers cannot tell
     * the two apart.
     */
    public int getMakeupItemPosition(MakeupItemBean item) {
        if (item == null || makeupItemList == null) {
            return 0;
        }

        for (int i = 0, size = makeupItemList.size(); i < size; i++) {
            MakeupItemBean filterItem = makeupItemList.get(i);
            if (filterItem != null && item.getId() == filterItem.getId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The callback is registered before the state check, so it is also told when an in-flight
     * request finishes. It stays registered until removeCallback is called.
     */
    public void init(FilterDataCallbacks.MakeupUpdateCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
        // Once a request has completed, a new callback is answered immediately and no new request
        // is made.
        if (requestState == REQUEST_COMPLETED) {
            if (callback != null) {
                callback.requestCompleted();
            }
            return;
        }
        if (requestState == REQUESTING) {
            return;
        }
        requestMakeupResource();
    }

    /**
     * Reports whether the last request found no network.
     */
    public boolean needRetry() {
        return retryNeeded;
    }

    /**
     * Fetches a single resource on an IO thread and parses the result on the main thread. A type
     * of 0 gives a filter item and 1 gives a fodder item. Any other type gives a makeup item,
     * reported with code 2.
     */
    public void queryResourceById(final long resourceId, int type, QueryResultListener listener) {
        // Ids of 0 or below return without calling the listener at all.
        if (resourceId <= 0) return;
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("resourceId", String.valueOf(resourceId));
            return (QueryResourceByIdVO) ApiRequestProxy.acquireVO(new QueryResourceByIdApi(), params, null);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(vo -> {
            // Success needs both the transport flag and the business flag. An empty result string
            // is reported as a failure.
            if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                if (TextUtils.isEmpty(vo.getResult())) {
                    if (listener != null) {
                        listener.queryFailed();
                    }
                    return;
                }
                if (type == 0) {
                    FilterItemRemoteBean filterItem = JsonParseUtil.parserJsonObject(FilterItemRemoteBean.class, vo.getResult());
                    if (listener != null) {
                        listener.querySuccess(filterItem, 0);
                    }
                } else if (type == 1) {
                    FodderItemBean fodderItem = JsonParseUtil.parserJsonObject(FodderItemBean.class, vo.getResult());
                    if (listener != null) {
                        listener.querySuccess(fodderItem, 1);
                    }
                } else {
                    MakeupItemBean makeupItem = JsonParseUtil.parserJsonObject(MakeupItemBean.class, vo.getResult());
                    if (listener != null) {
                        listener.querySuccess(makeupItem, 2);
                    }
                }
            } else {
                if (listener != null) {
                    listener.queryFailed();
                }
            }
        });
    }
    /**
     * Removes the callback only if it is registered.
     */
    public void removeCallback(FilterDataCallbacks.MakeupUpdateCallback callback) {
        if (this.callbacks.contains(callback)) {
            this.callbacks.remove(callback);
            LogUtils.i(TAG, "remove cb " + callback);
        }
    }

    /**
     * copyToRealmOrUpdate inserts the item or replaces the stored record with the same primary
     * key, inside one transaction. This is how unpacked items are persisted for
     * refreshLocalItemsFromRealm.
     */
    public void saveFilterItemBean(MakeupItemBean makeupItem) {
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(makeupItem);
        realm.commitTransaction();
        realm.close();
    }

}
