/*
 * Keeps an in-memory catalog of sticker resources grouped by category. It builds the catalog from
 * the server list or from a cached JSON copy, and reconciles it with downloaded stickers stored in
 * Realm. fetchResources works on an io thread: it loads the cache once and fetches the server list
 * only when stickerUpdateTime is newer than the saved timestamp. refreshData then rebuilds
 * downloaded items, new marks, categories and per-category lists, after which registered callbacks
 * are told on the main thread. Download, save and delete calls write Realm first and then post
 * updateItemState to the main thread, which patches the lists and calls dataChange. "New" badges
 * live as preference booleans (one global, one per category) plus one FodderItemNewBean row per
 * unseen item, and the list getters return null until loadState is 2.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.download.exception.DownloadException;
import com.alibaba.android.luffy.download.DownloadCallBack;
import com.alibaba.android.luffy.download.DownloadManager;
import com.alibaba.android.luffy.download.DownloadRequest;
import com.alibaba.android.luffy.io.DownloadDirectories;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.effect.EffectResourceAllApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.EffectResourceBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FodderItemRemoteBean;
import com.alibaba.android.rainbow_data_remote.model.bean.ResourceCategoryBean;
import com.alibaba.android.rainbow_data_remote.model.effect.EffectResourceAllVO;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemNewBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.KeyValueBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Singleton reached through getInstance. Its lists are written on the io thread by refreshData and
 * on the main thread by posted updateItemState calls, so some lists are synchronized wrappers and
 * the rebuild steps are synchronized methods.
 */
public class StickerManager {

    // "所有"分类的id
    public static long ALL_CATEGORY_ID = -1;

    // 上次加载的资源
    private String cachedResultJson;

    /**
     * Set only by loadCachedOnce. The main-thread subscriber uses it to choose between retrying
     * and marking the load complete when a round produced no data.
     */
    private EffectResourceAllVO cachedVO;

    private String TAG = "StickerManager";

    // 存储所有的资源
    private Map<Long, List<FodderItemBean>> stickersByCategory = new HashMap<>();

    // 回调列表
    private List<StickerCallback> callbacks = new ArrayList<>();

    // 资源分类
    private List<ResourceCategoryBean> categories = Collections.synchronizedList(new ArrayList<>());

    // 人脸贴纸的分类
    private List<ResourceCategoryBean> faceCategories = new ArrayList<>();

    // 下载的资源列表
    private List<FodderItemBean> downloadedItems = Collections
            .synchronizedList(new ArrayList<>());

    // 远程下发的资源列表
    private List<FodderItemRemoteBean> remoteItems = Collections
            .synchronizedList(new ArrayList<>());

    // 所有的新资源列表
    private List<FodderItemNewBean> newItems = new ArrayList<>();

    // 所有的贴纸资源
    private List<FodderItemBean> allItems = Collections
            .synchronizedList(new ArrayList<>());

    // 所有人脸推荐的贴纸
    private List<FodderItemBean> faceRecommendList = new ArrayList<>();

    // 所有风景推荐的贴纸
    private List<FodderItemBean> viewRecommendList = new ArrayList<>();

    // 所有美食推荐的贴纸
    private List<FodderItemBean> foodRecommendList = new ArrayList<>();

    // 新分类的id
    private long newCategoryId;

    // 最热类的id
    private long hotCategoryId;

    // 加载状态，0，没加载，1，正在加载，2，加载完成
    private int loadState = 0;

    /**
     * Main-looper handler used to run updateItemState and new-mark cleanup after Realm writes, and
     * to schedule the one-second retries.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static StickerManager instance;

    /**
     * Counts delayed retries made while neither the cache nor the server produced data; it stops
     * at 3 and is reset to 0 when giving up.
     */
    private int retryCount = 0;

    /**
     * Written inside the io-thread callable and read on the main thread by init and needRetry,
     * hence volatile. While true, init refetches even after a completed load.
     */
    private volatile boolean offline = false;

    /**
     * Server version time given to setStickerUpdateTime. A remote fetch happens only when it
     * exceeds the value saved under "key_sticker_update_timestamp". Example: saved -1 (no cache)
     * and update time 0 gives 0 > -1, so the server is queried.
     */
    private long stickerUpdateTime = 0;

    /**
     * Makes loadCachedOnce read the cached JSON only on the first fetch. On later fetches that
     * skip the network, the callable's object is null, refreshData does nothing, and the existing
     * lists stay in place.
     */
    private AtomicBoolean requestStarted = new AtomicBoolean(false);

    private StickerManager() {
    }

    /**
     * Reads the previous JSON into cachedResultJson before overwriting it, so markNewResources can
     * diff the old list against the new one. Swapping the two steps would compare the new result
     * with itself and mark nothing.
     */
    private void cacheResult(EffectResourceAllVO vo) {
        // 记录之前的结果
        cachedResultJson = KeyValueBean.getValue("key_sticker_manager");
        // 缓存结果
        KeyValueBean.saveOrUpdate("key_sticker_manager",
                vo.getResult());
    }

    /**
     * Orders by ascending newIndex and puts nulls last. Example: indexes 3, null, 1 sort to 1, 3,
     * null. It is applied to the "new" category list once that list is filled.
     */
    private Comparator<FodderItemBean> newOrderComparator = (o1, o2) -> {
        if (o1 == null && o2 == null) {
            return 0;
        }

        if (o1 == null) {
            return 1;
        }

        if (o2 == null) {
            return -1;
        }

        if (o1.getNewIndex() > o2.getNewIndex()) {
            return 1;
        } else if (o1.getNewIndex() < o2.getNewIndex()) {
            return -1;
        } else {
            return 0;
        }
    };

    /**
     * Same ordering as newOrderComparator but on hotIndex, applied to the "hot" category list.
     */
    private Comparator<FodderItemBean> hotOrderComparator = (o1, o2) -> {
        if (o1 == null && o2 == null) {
            return 0;
        }

        if (o1 == null) {
            return 1;
        }

        if (o2 == null) {
            return -1;
        }

        if (o1.getHotIndex() > o2.getHotIndex()) {
            return 1;
        } else if (o1.getHotIndex() < o2.getHotIndex()) {
            return -1;
        } else {
            return 0;
        }
    };

    /**
     * Sorts in place under the manager's lock. Null or empty lists are left alone, and any
     * exception from comparing or sorting is printed and swallowed rather than aborting
     * refreshData.
     */
    private synchronized void sortList(List<FodderItemBean> datas, Comparator comparator) {
        try {
            if (datas == null || datas.size() == 0) {
                return;
            }

            Collections.sort(datas, comparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first in-memory mark with this id, then stops. The Realm row is deleted
     * separately by deleteFodderItemNewFromDB, which posts this call to the main thread.
     */
    private void removeNewItem(long itemId) {
        if (newItems == null || newItems.size() == 0) {
            return;
        }

        for (int i = 0; i < newItems.size(); i++) {
            FodderItemNewBean itemNewBean = newItems.get(i);
            if (itemNewBean != null && itemNewBean.getId() == itemId) {
                newItems.remove(itemNewBean);
                return;
            }
        }
    }

    /**
     * Deletes the persisted row with the item's id inside one transaction. It returns silently
     * when RealmManager gives no Realm, and it still commits when no row matches.
     */
    private void deleteFodderItemFromDB(FodderItemBean fodderItemBean) {
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }

        realm.beginTransaction();

        FodderItemBean temp = realm.where(FodderItemBean.class)
                .equalTo("id", fodderItemBean.getId())
                .findFirst();
        if (temp != null) {
            temp.deleteFromRealm();
        }

        realm.commitTransaction();
        realm.close();
    }

    /**
     * requestCompleted runs on the main thread after a load produced data. dataChange passes a
     * category id, the category's index in categories, and an item position (or -1), after
     * updateItemState has patched the lists.
     */
    public interface StickerCallback {
        void requestCompleted();

        void dataChange(long categoryId, int categoryPosition, int itemPosition);
    }

    /**
     * Rebuilds a VO from the JSON array stored by cacheResult and keeps the raw string as its
     * result, so markNewResources can compare strings for equality. Returns null when nothing was
     * stored.
     */
    private EffectResourceAllVO loadCache() {
        String json = KeyValueBean.getValue("key_sticker_manager");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        EffectResourceAllVO vo = new EffectResourceAllVO();
        List<EffectResourceBean> resourceBeans = JSON.parseObject(json,
                new TypeReference<List<EffectResourceBean>>() {
                });
        vo.setList(resourceBeans);
        vo.setResult(json);

        return vo;
    }

    /**
     * Routes an item by an exact match of referType against "face", "view" or "food"; any other
     * value puts it in no recommendation list. buildItemLists clears the three lists before
     * calling this.
     */
    private void classifyRecommend(FodderItemBean itemBean) {
        if ("face".equals(itemBean.getReferType())) {
            faceRecommendList.add(itemBean);
        } else if ("view".equals(itemBean.getReferType())) {
            viewRecommendList.add(itemBean);
        } else if ("food".equals(itemBean.getReferType())) {
            foodRecommendList.add(itemBean);
        }
    }

    /**
     * Step order matters. Downloaded items must be loaded before buildItemLists so reconcileItem
     * can match them. markNewResources saves new rows before loadNewItems reads them back.
     * buildCategories must create the empty per-category lists and set newCategoryId and
     * hotCategoryId before buildItemLists uses them. Sorting runs last, once the new and hot lists
     * are full.
     */
    private void refreshData(EffectResourceAllVO vo) {
        if (vo == null) {
            return;
        }

        loadDownloadedItems(vo);

        markNewResources(vo);

        loadNewItems(vo);

        buildCategories(vo);

        buildItemLists(vo);

        // When no category is named "new", newCategoryId keeps its earlier value (0 at first) and
        // this lookup can return null, which sortList ignores.
        List<FodderItemBean> newList = stickersByCategory.get(newCategoryId);
        sortList(newList, newOrderComparator);

        List<FodderItemBean> hotList = stickersByCategory.get(hotCategoryId);
        sortList(hotList, hotOrderComparator);
    }

    /**
     * Rebuilds categories with the synthetic "all" entry at index 0, so server category i sits at
     * position i+1, the offset getCategoryIdFromPosition relies on. Every category, "all"
     * included, gets a fresh empty list in stickersByCategory. The "all" list is replaced later by
     * addSpecialItems.
     */
    private synchronized void buildCategories(EffectResourceAllVO vo) {
        // 增加0索引的所有
        categories.clear();
        faceCategories.clear();
        ResourceCategoryBean allCategory = new ResourceCategoryBean();
        allCategory.setId(ALL_CATEGORY_ID);
        categories.add(allCategory);

        List<EffectResourceBean> list = vo.getList();

        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                // Each server category bean is added as is, and its subType decides whether it
                // also joins faceCategories.
                categories.add(list.get(i).getCategory());

                if ("face".equals(list.get(i).getCategory().getSubType
                        ())) {
                    faceCategories.add(list.get(i).getCategory());
                }
            }

            // Names are matched case-insensitively by lowercasing, and categories with a null name
            // are skipped. If no name matches, newCategoryId and hotCategoryId keep the values
            // from the previous rebuild.
            for (int i = 0; i < categories.size(); ++i) {
                List<FodderItemBean> nativeList = new ArrayList<>();
                stickersByCategory.put(categories.get(i).getId(), nativeList);

                if (categories.get(i).getName() != null) {

                    if ("new".equals(categories.get(i).getName()
                            .toLowerCase())) {
                        newCategoryId = categories.get(i).getId();
                    } else if ("hot".equals(categories.get(i)
                            .getName().toLowerCase())) {
                        hotCategoryId = categories.get(i).getId();
                    }
                }
            }
        }

        // Runs after newCategoryId and hotCategoryId are known, because clearStaleCategoryNew
        // leaves those two categories' badges alone.
        clearStaleCategoryNew();
    }

    // 标记新资源
    private synchronized void markNewResources(EffectResourceAllVO vo) {
        // 本地
        if (TextUtils.isEmpty(cachedResultJson)) {
            return;
        }

        // With no earlier cached result, or when the new result string equals it, no resource can
        // be new, so no marks change. As a result, the very first load never marks anything as
        // new.
        if (cachedResultJson.equals(vo.getResult())) {
            return;
        }

        // Parses the previous JSON, flattens the resources of both lists and treats every server
        // resource whose id is absent from the old list as new. Example: old ids {1, 2} and new
        // ids {2, 3} mark only 3.
        EffectResourceAllVO localVO = new EffectResourceAllVO();
        List<EffectResourceBean> resourceBeans = JSON.parseObject(cachedResultJson,
                new TypeReference<List<EffectResourceBean>>() {
                });
        localVO.setList(resourceBeans);
        localVO.setResult(cachedResultJson);

        List<EffectResourceBean> localList = localVO.getList();
        List<EffectResourceBean> remoteList = vo.getList();

        if (localList == null || localList.size() == 0 || remoteList == null || remoteList
                .size() == 0) {
            return;
        }

        // Local ids that shadow the fields, with -2 meaning not found. Here "new" and "hot" are
        // matched case-sensitively, unlike in buildCategories. Example: with no category named
        // exactly "hot", a hot-flagged item sets "key_category_new_is_click_-2".
        long newCategoryId = -2;
        long hotCategoryId = -2;

        List<FodderItemRemoteBean> localResources = new ArrayList<>();
        List<FodderItemRemoteBean> remoteResources = new ArrayList<>();

        for (int i = 0; i < remoteList.size(); ++i) {
            EffectResourceBean remoteResourceBean = remoteList.get(i);
            if (remoteResourceBean != null && remoteResourceBean.getCategory() != null) {
                if ("new".equals(remoteResourceBean.getCategory()
                        .getName())) {
                    newCategoryId = remoteResourceBean.getCategory().getId();
                } else if ("hot".equals(remoteResourceBean
                        .getCategory().getName())) {
                    hotCategoryId = remoteResourceBean.getCategory().getId();
                }

                List<FodderItemRemoteBean> tempList = remoteResourceBean.getResources();
                if (tempList != null && tempList.size() != 0) {
                    remoteResources.addAll(tempList);
                }
            }
        }

        for (int i = 0; i < localList.size(); ++i) {
            EffectResourceBean localResourceBean = localList.get(i);
            if (localResourceBean != null) {
                List<FodderItemRemoteBean> tempList = localResourceBean.getResources();
                if (tempList != null && tempList.size() != 0) {
                    localResources.addAll(tempList);
                }
            }
        }

        // If either flattened list is empty, nothing is marked.
        if (remoteResources.size() == 0 || localResources.size() == 0) {
            return;
        }

        for (int i = 0; i < remoteResources.size(); ++i) {
            FodderItemRemoteBean remote = remoteResources.get(i);

            if (remote == null) {
                continue;
            }

            // Linear search by id, so the whole diff costs remote count times local count
            // comparisons.
            boolean hasLocal = false;
            for (int k = 0; k < localResources.size(); ++k) {
                FodderItemRemoteBean local = localResources.get(k);

                if (local != null) {
                    if (remote.getId() == local.getId()) {
                        hasLocal = true;
                        break;
                    }
                }
            }

            // For each unseen resource: persist its new mark, raise the global flag, and raise the
            // badges of the hot and new categories (when flagged) and of its own category. Each
            // preference is written only if it is not already true.
            if (!hasLocal) {
                saveNewItem(new FodderItemNewBean(remote.getId(), remote.getName(),
                        remote.getSubType(), remote.getIcon(), remote.getFileUrl(), remote
                        .getCategoryId()));

                // 标记资源更新
                String featureNewKey = "key_sticker_new_is_click";
                if (!PreferenceUtils.getInstance().getBoolean(featureNewKey, false)) {
                    PreferenceUtils.getInstance().putBoolean(featureNewKey, true);
                }

                // 直接标记所有的
                if (remote.isHotFlag()) {
                    String key = "key_category_new_is_click_" + hotCategoryId;
                    if (!PreferenceUtils.getInstance().getBoolean(key, false)) {
                        PreferenceUtils.getInstance().putBoolean(key, true);
                    }
                }
                if (remote.isNewFlag()) {
                    String key = "key_category_new_is_click_" + newCategoryId;
                    if (!PreferenceUtils.getInstance().getBoolean(key, false)) {
                        PreferenceUtils.getInstance().putBoolean(key, true);
                    }
                }

                String key = "key_category_new_is_click_" + remote.getCategoryId();
                if (!PreferenceUtils.getInstance().getBoolean(key, false)) {
                    PreferenceUtils.getInstance().putBoolean(key, true);
                }

            }
        }
    }

    /**
     * Lazy creation, synchronized on the class, so concurrent first calls still create a single
     * instance.
     */
    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    /**
     * Rebuilds downloadedItems from Realm. A stored item is kept only if it has a file URL, its
     * local path exists on disk, and some server resource has the same file URL. Otherwise
     * deleteFodderItemBean drops the row and posts a removal. Rows with an empty file URL are
     * skipped and neither kept nor deleted.
     */
    private synchronized void loadDownloadedItems(EffectResourceAllVO vo) {

        downloadedItems.clear();

        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }

        List<EffectResourceBean> data = vo.getList();
        if (data != null && data.size() != 0) {
            for (int i = 0; i < data.size(); ++i) {
                EffectResourceBean resourceBean = data.get(i);
                if (resourceBean != null) {
                    List<FodderItemRemoteBean> tempList = resourceBean.getResources();
                    if (tempList != null && tempList.size() != 0) {
                        remoteItems.addAll(tempList);
                    }
                }
            }

            // 本地已下载的资源
            RealmResults<FodderItemBean> fodderItemBeans = realm.where(FodderItemBean.class)
                    .findAll();
            if (fodderItemBeans != null && remoteItems != null) {
                // copyFromRealm gives detached objects, so their getters still work after
                // realm.close and on other threads.
                List<FodderItemBean> list = realm.copyFromRealm(fodderItemBeans);
                if (list == null) {
                    return;
                }

                for (int i = list.size() - 1; i >= 0; --i) {

                    FodderItemBean temp = list.get(i);

                    if (temp == null || TextUtils.isEmpty(temp.getFileUrl())) {

                        continue;
                    }

                    boolean isValid = false;

                    if (!TextUtils.isEmpty(temp.getFileUrl()) && isFileExists(temp)) {

                        for (int k = 0; k < remoteItems.size(); ++k) {
                            FodderItemRemoteBean remote = remoteItems.get(k);

                            if (remote == null || TextUtils.isEmpty(remote.getFileUrl())) {
                                continue;
                            }

                            if (remote.getFileUrl().equals(temp.getFileUrl())) {
                                isValid = true;

                                // Builds a plain bean from the detached copy, carrying its status
                                // and local path so reconcileItem and the "all" list can use them.
                                FodderItemBean item = new FodderItemBean(
                                        temp.getId(),
                                        temp.getName(),
                                        temp.getSubType(),
                                        temp.getIcon(),
                                        temp.getFileUrl(),
                                        temp.getCategoryId(),
                                        temp.getLocalPath(),
                                        temp.getReferType(),
                                        temp.getStatus());

                                downloadedItems.add(item);
                                break;
                            }
                        }
                        if (!isValid) {
                            // deleteFodderItemBean also posts updateItemState, which does nothing
                            // unless loadState is 2 when it runs.
                            deleteFodderItemBean(temp);
                        }
                    } else {
                        deleteFodderItemBean(temp);
                    }
                }
            }
            realm.close();
        }

    }

    /**
     * For each server category, the list gets a placeholder first and then the category's
     * resources converted to FodderItemBean. The same item object also goes into allItems, its
     * recommendation list, and the hot or new list when flagged. The "new" and "hot" categories
     * themselves get only their placeholder plus items flagged in other categories.
     */
    private synchronized void buildItemLists(EffectResourceAllVO vo) {
        List<EffectResourceBean> list = vo.getList();

        // With no server list, only the "all" list is rebuilt from downloadedItems.
        if (list == null) {
            addSpecialItems();
            return;
        }

        List<FodderItemBean> newList = null;
        List<FodderItemBean> hotList = null;

        // 获取hot的推荐和新的推荐
        if (hotCategoryId >= 0) {
            hotList = stickersByCategory.get(hotCategoryId);
        }

        if (newCategoryId >= 0) {
            newList = stickersByCategory.get(newCategoryId);
        }

        allItems.clear();
        faceRecommendList.clear();
        viewRecommendList.clear();
        foodRecommendList.clear();

        for (int i = 0; i < list.size(); ++i) {
            EffectResourceBean resourceBean = list.get(i);

            List<FodderItemRemoteBean> tempList = resourceBean.getResources();
            // This list was created empty by buildCategories for this category id.
            List<FodderItemBean> nativeList = stickersByCategory.get(list.get(i).getCategory()
                    .getId());

            // 第一个占位项
            nativeList.add(new FodderItemBean(-1, "res://com.alibaba.android.luffy/2131231478", 1));

            // new和hot分类的资源由其他分类的标记填充
            if (!"new".equalsIgnoreCase(resourceBean.getCategory()
                    .getName())
                    && !"hot".equalsIgnoreCase(resourceBean.getCategory()
                    .getName())
                    && tempList != null) {

                for (int k = 0; k < tempList.size(); ++k) {

                    FodderItemRemoteBean remote = tempList.get(k);
                    if (remote == null) {
                        continue;
                    }

                    // 下发的资源
                    FodderItemBean item = new FodderItemBean();
                    item.setId(remote.getId());
                    item.setCategoryId(remote.getCategoryId());
                    item.setFileUrl(remote.getFileUrl());
                    item.setHotFlag(remote.isHotFlag());
                    item.setNewFlag(remote.isNewFlag());
                    item.setName(remote.getName());
                    item.setSubType(remote.getSubType());
                    item.setIcon(remote.getIcon());
                    item.setReferType(remote.getReferType());
                    item.setNewIndex(remote.getNewIndex());
                    item.setHotIndex(remote.getHotIndex());

                    // indexOf matches through FodderItemBean.equals against the beans copied in
                    // loadDownloadedItems.
                    int pos = downloadedItems.indexOf(item);
                    if (pos >= 0) {
                        // 已下载资源，且在下发的资源列表中查看到
                        reconcileItem(downloadedItems.get(pos), item, pos);
                    }

                    nativeList.add(item);

                    classifyRecommend(item);

                    allItems.add(item);

                    // 记录重要的推荐
                    if (remote.isHotFlag() && hotList != null) {
                        hotList.add(item);
                    }

                    if (remote.isNewFlag() && newList != null) {
                        newList.add(item);
                    }
                }

                LogUtils.i(TAG, "category id " + list.get(i).getCategory().getId() + ", " +
                        "nativeList.size() " + nativeList.size());
            }
        }

        // Runs after the loop so the "all" list reflects downloadedItems after reconciliation.
        addSpecialItems();
    }

    /**
     * The "all" list holds the cover entry (id -1) at index 0, the cancel entry (id -2) at index
     * 1, then downloaded items in their current order. updateItemState inserts new downloads at
     * index 2, right after these two. It is a new list that holds the same item objects as
     * downloadedItems.
     */
    private void addSpecialItems() {
        List<FodderItemBean> list = new ArrayList<>();
        // 封面
        list.add(0, new FodderItemBean(-1, "res://com.alibaba.android.luffy/2131231478", 1));

        // 取消
        list.add(1, new FodderItemBean(-2, "res://com.alibaba.android.luffy/2131231453", 1));

        list.addAll(downloadedItems);

        stickersByCategory.put(ALL_CATEGORY_ID, list);
    }

    /**
     * Keeps in memory only the persisted new marks whose id still appears in the server list,
     * matching by id. Marks for resources that are gone are deleted through
     * deleteFodderItemNewFromDB, which also posts removeNewItem and clearStaleCategoryNew. When no
     * mark remains, the global new flag is cleared.
     */
    private synchronized void loadNewItems(EffectResourceAllVO vo) {
        newItems.clear();

        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }

        realm.beginTransaction();

        RealmResults<FodderItemNewBean> fodderItemBeans = realm.where(FodderItemNewBean.class)
                .findAll();

        // The query results stay readable after the commit, until realm.close below, so
        // copyFromRealm can still use them.
        realm.commitTransaction();

        List<EffectResourceBean> data = vo.getList();
        List<FodderItemRemoteBean> tempResources = new ArrayList<>();
        // 展开所有的分类底下的资源
        for (int i = 0; i < data.size(); ++i) {
            EffectResourceBean resourceBean = data.get(i);
            if (resourceBean != null) {
                List<FodderItemRemoteBean> tempList = resourceBean.getResources();
                if (tempList != null && tempList.size() != 0) {
                    tempResources.addAll(tempList);
                }
            }
        }

        boolean isValid = false;

        if (fodderItemBeans != null) {
            List<FodderItemNewBean> list = realm.copyFromRealm(fodderItemBeans);
            if (list != null) {
                for (int i = 0; i < list.size(); ++i) {
                    FodderItemNewBean temp = list.get(i);
                    isValid = false;

                    for (int k = 0; k < tempResources.size(); ++k) {
                        FodderItemRemoteBean remote = tempResources.get(k);
                        if (temp.getId() == remote.getId()) {
                            isValid = true;
                            FodderItemNewBean item = new FodderItemNewBean(
                                    temp.getId(),
                                    temp.getName(),
                                    temp.getSubType(),
                                    temp.getIcon(),
                                    temp.getFileUrl(),
                                    temp.getCategoryId());

                            newItems.add(item);

                            break;
                        }
                    }
                    if (!isValid) {
                        deleteFodderItemNewFromDB(temp.getId());
                    }
                }
            }
        }

        realm.close();

        // newItems is never null here, so only emptiness decides whether the global badge is
        // cleared.
        if ((newItems == null) || (newItems.size() == 0)) {
            String key = "key_sticker_new_is_click";
            PreferenceUtils.getInstance().putBoolean(key, false);
        }
    }

    /**
     * Only the first call reads the cache, and it records the result in cachedVO. When nothing is
     * cached, the saved update timestamp is reset to -1, so any stickerUpdateTime of 0 or more
     * triggers a server fetch. Every later call returns null.
     */
    private EffectResourceAllVO loadCachedOnce() {
        EffectResourceAllVO object = null;
        if(!requestStarted.getAndSet(true)) {
            object = loadCache();
            cachedVO = object;
            if (object == null) {
                PreferenceUtils.getInstance().putLong("key_sticker_update_timestamp", -1);
            }
        }

        return object;
    }

    /**
     * True only when the local path is non-empty and something exists at that path.
     */
    private boolean isFileExists(FodderItemBean model) {
        return !TextUtils.isEmpty(model.getLocalPath()) &&
                new File(model.getLocalPath()).exists();
    }

    /**
     * Sets loadState to 1 so init ignores further calls until this round ends. The callable
     * returns {vo, requestSuccess}, which the subscriber unpacks on the main thread.
     */
    private void fetchResources() {
        loadState = 1;

        // 异步获取资源
        Observable<Object[]> observableResponse = Observable.fromCallable(() -> {
            boolean requestSuccess = false;

            // 加载缓存一次，后续如果不需要加载网络数据，
            // 直接使用这个onCache加载的对象加载数据就好
            EffectResourceAllVO object = loadCachedOnce();

            // Without a network, the catalog is built from whatever loadCachedOnce returned (null
            // after the first round, which leaves the lists unchanged), and the round ends here.
            if (!NetworkUtils.isNetworkAvailable(RBApplication.getInstance())) {
                offline = true;
                refreshData(object);
                return new Object[]{
                        object,
                        requestSuccess
                };
            }
            offline = false;

            // 检测是否需要重新拉取总的贴纸的json文件
            long localTimeStamp = PreferenceUtils.getInstance()
                    .getLong("key_sticker_update_timestamp", -1);

            // Example: saved timestamp 100 and stickerUpdateTime 120 trigger a fetch. On success
            // the saved value becomes 120, so a later round with 120 skips the network and counts
            // as successful.
            if (stickerUpdateTime > localTimeStamp) {
                EffectResourceAllApi effectResourceAllApi = new EffectResourceAllApi();
                Map<String, String> pair = new HashMap<>();
                pair.put("type", "fodder");

                EffectResourceAllVO remoteVO = (EffectResourceAllVO) ApiRequestProxy.acquireVO(
                        effectResourceAllApi,
                        pair,
                        null);

                // A successful reply with an empty list still advances the saved timestamp, but
                // the cached object is kept and the stored JSON is not overwritten.
                if (BaseVO.isVOSuccess(remoteVO)) {
                    // 当远端加载成功，且数据有效
                    if (remoteVO.getList() != null && remoteVO.getList().size() >
                            0) {
                        object = remoteVO;
                        cacheResult(remoteVO);
                    }

                    requestSuccess = true;
                    PreferenceUtils.getInstance().putLong("key_sticker_update_timestamp",
                            stickerUpdateTime);
                }
            } else {
                requestSuccess = true;
            }

            // Runs on the io thread, while the main thread may read the same collections through
            // the getters.
            refreshData(object);

            return new Object[]{
                    object,
                    requestSuccess
            };
        });

        observableResponse.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Object[] obj) -> {
                    final EffectResourceAllVO vo = (EffectResourceAllVO) obj[0];
                    boolean requestSuccess = (Boolean) obj[1];

                    // vo is null when this round produced no data. If no cache was ever loaded, it
                    // retries up to 3 times one second apart by resetting loadState and calling
                    // init(null); when offline or after 3 retries it gives up with loadState 0. If
                    // a cache was loaded, the earlier lists remain, so the load is marked complete
                    // without calling callbacks.
                    if (vo == null) {
                        if (cachedVO == null) {
                            if (!offline && retryCount < 3) {
                                retryCount++;
                                mainHandler.postDelayed(() -> {
                                    loadState = 0;
                                    init(null);
                                }, 1000);
                            } else {
                                retryCount = 0;
                                loadState = 0;
                            }
                        } else {
                            loadState = 2;
                        }
                        return;
                    }

                    // loadState is set before the callbacks run, so getters called from
                    // requestCompleted return data.
                    loadState = 2;

                    for (int i = 0; i < callbacks.size(); ++i) {
                        callbacks.get(i).requestCompleted();
                    }
                }, throwable -> {
                    // On an error only the state is reset, which lets the next init start again;
                    // callbacks are not called.
                    loadState = 0;
                    LogUtils.i(TAG, "fetch resources failed " + throwable);
                });
    }

    /**
     * For every category except the current hot and new ones, clears its badge when no persisted
     * new mark has that categoryId. Those two are skipped because their badges are set from items
     * in other categories. The "all" entry (-1) is checked too.
     */
    private void clearStaleCategoryNew() {
        // 判断重置new分类
        if (categories == null || categories.size() == 0) {
            return;
        }

        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }

        realm.beginTransaction();

        for (int i = 0; i < categories.size(); ++i) {
            ResourceCategoryBean category = categories.get(i);
            FodderItemNewBean item = realm.where(FodderItemNewBean.class)
                    .equalTo("categoryId", category
                            .getId()).findFirst();

            String key = "key_category_new_is_click_" + category.getId();

            if ((item == null) && (category.getId() != hotCategoryId
                    && category.getId() != newCategoryId)) {
                PreferenceUtils.getInstance().putBoolean(key, false);
            }
        }

        realm.commitTransaction();
        realm.close();
    }

    /**
     * pos must be the index of local in downloadedItems. When the ids and file URLs match and the
     * files exist, the server item is marked downloaded (status 1) with the local path. Otherwise
     * the stale download is removed from the list, its archive and unzipped directory are deleted,
     * and its Realm row is dropped.
     */
    private void reconcileItem(FodderItemBean local, FodderItemBean remote, int pos) {
        if (local == null || remote == null) {
            return;
        }

        if (local.getId() != remote.getId()) {
            return;
        }

        if (TextUtils.isEmpty(local.getFileUrl()) || TextUtils.isEmpty(remote.getFileUrl())) {
            return;
        }

        if (local.getFileUrl().equals(remote.getFileUrl()) && isFileExists(local)) {
            // 下载的资源在服务器中有，并且文件存在手机存储中

            // 写路径
            remote.setStatus(1);
            remote.setLocalPath(local.getLocalPath());
        } else {

            // 文件不存在或地址已变更
            downloadedItems.remove(pos);
            // The archive is named after the item id plus ".zip", the same name that
            // downloadStickerItem gives its download.
            RainbowFileUtil.deleteFileByPath(RainbowFileUtil.HIDDEN_ROOT_DIR + local.getId() +
                    ".zip");

            RainbowFileUtil.deleteDirectory(new File(local.getLocalPath()));
            deleteFodderItemFromDB(local);
        }
    }

    /**
     * Runs on the main thread through posted calls and does nothing unless the load has completed.
     * An add inserts the item at index 2 of the "all" list and prepends it to downloadedItems,
     * skipping items already present or an "all" list shorter than 2. A removal takes it out of
     * both lists. It then updates the item's entry in its own category and notifies callbacks for
     * "all", that category and, when flagged, the new and hot categories.
     */
    private void updateItemState(FodderItemBean itemBean, boolean isAdd, int itemPosition) {
        if (loadState != 2) {
            return;
        }


        List<FodderItemBean> nativeList = stickersByCategory.get(ALL_CATEGORY_ID);
        if (isAdd) {
            if (nativeList != null && nativeList.size() >= 2) {
                if (!nativeList.contains(itemBean)) {
                    nativeList.add(2, itemBean);

                    if (!downloadedItems.contains(itemBean)) {
                        downloadedItems.add(0, itemBean);
                    }
                }
            }
        } else {
            if (nativeList != null && nativeList.contains(itemBean)) {
                nativeList.remove(itemBean);

                if (downloadedItems.contains(itemBean)) {
                    downloadedItems.remove(itemBean);
                }
            }
        }

        for (int i = 0; i < callbacks.size(); ++i) {
            callbacks.get(i).dataChange(ALL_CATEGORY_ID, 0, -1);
        }

        // 记录分类index，未找到时为分类数
        int position;
        // Example: categories [all, A(5), B(8)] and an item in category 8 give position 2.
        for (position = 0; position < categories.size(); ++position) {
            ResourceCategoryBean category = categories.get(position);
            if (category.getId() == itemBean.getCategoryId()) {
                break;
            }
        }

        if (position < 0) {
            return;
        }

        nativeList = stickersByCategory.get(itemBean.getCategoryId());
        if (nativeList == null) {
            return;
        }

        boolean isNew = itemBean.isNewFlag();
        boolean isHot = itemBean.isHotFlag();

        // Index of the new category in categories: -1 when the item is not flagged new, and
        // categories.size() when no category matches.
        int newPosition = -1;
        if (isNew) {
            for (newPosition = 0; newPosition < categories.size(); ++newPosition) {
                ResourceCategoryBean category = categories.get(newPosition);
                if (category != null && category.getId() == newCategoryId) {
                    break;
                }
            }
        }

        int hotPosition = -1;
        if (isHot) {
            for (hotPosition = 0; hotPosition < categories.size(); ++hotPosition) {
                ResourceCategoryBean category = categories.get(hotPosition);
                if (category != null && category.getId() == hotCategoryId) {
                    break;
                }
            }
        }

        // Found through equals, so the entry may be the bean built by buildItemLists rather than
        // itemBean itself. Its status becomes 1 on add and 0 on removal, and it gets itemBean's
        // local path.
        int index = nativeList.indexOf(itemBean);

        // 记录状态
        if (index >= 0) {
            FodderItemBean inCategory = nativeList.get(index);
            if (inCategory != null) {
                inCategory.setStatus(isAdd ? 1 : 0);
                inCategory.setLocalPath(itemBean.getLocalPath());
            }
        }

        for (int i = 0; i < callbacks.size(); ++i) {
            StickerCallback callback = callbacks.get(i);

            // In the new and hot notifications below, the third argument is the item's own
            // category position, not an item position.
            callback.dataChange(itemBean.getCategoryId(), position, itemPosition);

            if (isNew) {
                callback.dataChange(newCategoryId, newPosition, position);
            }

            if (isHot) {
                callback.dataChange(hotCategoryId, hotPosition, position);
            }
        }
    }

    /**
     * Upserts by primary key, so saving an id that already exists overwrites the row instead of
     * failing.
     */
    private void saveNewItem(FodderItemNewBean item) {
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }

        realm.beginTransaction();

        realm.copyToRealmOrUpdate(item);

        realm.commitTransaction();

        realm.close();
    }

    /**
     * Clears one category's badge. markNewResources raises it again only when another unseen
     * resource appears in a later diff.
     */
    public void clearCategoryNew(long categoryId) {
        // 记录获取categoryId的new去除

        String key = "key_category_new_is_click_" + categoryId;
        PreferenceUtils.getInstance().putBoolean(key, false);
    }

    public void clearResourceNew() {
        String key = "key_sticker_new_is_click";
        PreferenceUtils.getInstance().putBoolean(key, false);
    }

    /**
     * The Realm row is removed on the calling thread right away, while the in-memory lists are
     * updated later on the main thread.
     */
    public void deleteFodderItemBean(final FodderItemBean fodderItemBean) {
        deleteFodderItemFromDB(fodderItemBean);
        mainHandler.post(() -> updateItemState(fodderItemBean, false, -1));
    }

    /**
     * After the row is gone, the main-thread step drops the in-memory mark and recomputes category
     * badges. A category whose last new item is removed loses its badge, unless it is the hot or
     * new category.
     */
    public void deleteFodderItemNewFromDB(long id) {
        final Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }

        realm.beginTransaction();

        FodderItemNewBean temp = realm.where(FodderItemNewBean.class)
                .equalTo("id", id)
                .findFirst();
        if (temp != null) {
            temp.deleteFromRealm();
        }

        realm.commitTransaction();

        realm.close();

        mainHandler.post(() -> {
            removeNewItem(id);

            clearStaleCategoryNew();
        });
    }

    /**
     * Starts only for status 0 or 3; items with any other status are ignored. Starting first
     * removes the item's new mark. Status becomes 2 on start, 1 after a successful unzip and 3 on
     * failure. With saveDB, success persists the bean and posts its insertion into the "all" list
     * with item position -1.
     */
    public void downloadStickerItem(final FodderItemBean itemBean, final boolean saveDB,
                                    final
                                    DownloadListener downListener) {
        if (itemBean == null) {
            return;
        }

        // 重试或等待状态下载
        if (itemBean.getStatus() == 0 || itemBean.getStatus() == 3) {

            // 直接下载
            getInstance().deleteFodderItemNewFromDB(itemBean.getId());

            DownloadRequest request;
            request = new DownloadRequest.Builder().setUri(
                    itemBean.getFileUrl())
                    .setName(itemBean.getId() + ".zip")
                    .setFolder(DownloadDirectories.getEffectDownloadDir
                            ("sticker")).build();

            DownloadManager.getInstance().download(request,
                    new DownloadCallBack() {
                        @Override
                        public void onProgress(long curLen, long totalLen, int progress) {

                        }

                        @Override
                        public void onConnecting() {

                        }

                        @Override
                        public void onConnected(long total, boolean isRangeSupport) {

                        }

                        @Override
                        public void onCompleted(String filePath) {
                            // Unzips into a directory named after the item id. The archive is
                            // deleted afterwards whether or not unzipping produced files.
                            String localPath = DownloadDirectories.getUnZipDir("" + itemBean
                                    .getId()).toString();
                            List<File> files = RainbowFileUtil.unZipFile(filePath, localPath);

                            // When unzipping yields no files, status keeps the value set in
                            // onStarted and no listener method is called.
                            if (files != null && files.size() > 0) {
                                // 解压成功
                                itemBean.setStatus(1);
                                itemBean.setLocalPath(localPath);
                                if (saveDB) {
                                    // 保存下载
                                    StickerManager.this.saveFodderItemBean(itemBean, -1);
                                }

                                if (downListener != null) {
                                    downListener.downloadSuccess();

                                }
                            }
                            // 删除
                            RainbowFileUtil.deleteFileByPath(filePath);
                        }

                        @Override
                        public void onDownloadCanceled() {

                        }

                        @Override
                        public void onDownloadPaused() {

                        }

                        @Override
                        public void onStarted() {
                            if (itemBean != null) {
                                itemBean.setStatus(2);
                            }
                            if (downListener != null) {
                                downListener.downloadStart();
                            }
                        }

                        @Override
                        public void onFailed(DownloadException e) {
                            // 下载失败
                            itemBean.setStatus(3);
                            if (downListener != null) {
                                downListener.downloadFailed();
                            }
                        }
                    });
        }
    }

    /**
     * Positions map directly to categories indexes, where "all" sits at 0. Example: with [all,
     * face(7), new(9)], position 2 gives 9, and positions 0 or 5 give -1.
     */
    public long getCategoryIdFromPosition(int position) {

        if (position == 0) {
            return ALL_CATEGORY_ID;
        }
        if (position >= categories.size()) {
            return ALL_CATEGORY_ID;
        }
        ResourceCategoryBean category = categories.get(position);
        if (category == null) {
            return ALL_CATEGORY_ID;
        }
        return category.getId();
    }

    /**
     * Returns the live list rather than a copy, or null until a load completes.
     */
    public List<ResourceCategoryBean> getCategoryList() {
        if (loadState != 2) {
            return null;
        }

        return categories;
    }

    /**
     * Returns the live synchronized list without checking loadState.
     */
    public List<FodderItemBean> getDownloadedList() {
        return downloadedItems;
    }

    public long getFaceCategoryIdFromPosition(int position) {
        ResourceCategoryBean category = categories.get(position);
        if (category == null) {
            return ALL_CATEGORY_ID;
        }
        return category.getId();
    }

    public List<ResourceCategoryBean> getFaceCategoryList() {
        if (loadState != 2) {
            return null;
        }

        return faceCategories;
    }

    /**
     * Returns null while loading and for ids with no list.
     */
    public List<FodderItemBean> getStickerByCategory(long categoryId) {
        if (loadState != 2) {
            return null;
        }

        return stickersByCategory.get(categoryId);
    }

    /**
     * Downloaded items are searched first, so the bean that carries the local path from Realm wins
     * over the server-built bean in allItems.
     */
    public FodderItemBean getStickerItemById(long id) {

        if (downloadedItems != null && downloadedItems.size() > 0) {
            int size = downloadedItems.size();
            for (int i = 0; i < size; ++i) {
                FodderItemBean temp = downloadedItems.get(i);
                if (temp != null && temp.getId() == id) {
                    return temp;
                }
            }
        }

        if (allItems != null && allItems.size() > 0) {
            int size = allItems.size();
            for (int i = 0; i < size; ++i) {
                FodderItemBean temp = allItems.get(i);
                if (temp != null && temp.getId() == id) {
                    return temp;
                }
            }
        }

        return null;
    }

    /**
     * @param type 推荐类型："face" 返回人脸推荐，"view" 返回风景推荐，其他返回美食推荐；
     *             只有loadState等于2时才不会返回null
     */
    public List<FodderItemBean> getStickerRecommendList(String type) {
        if (loadState != 2) {
            return null;
        }

        if ("face".equals(type)) {
            return faceRecommendList;
        } else if ("view".equals(type)) {
            return viewRecommendList;
        } else {
            return foodRecommendList;
        }
    }

    /**
     * The callback is added without a duplicate check, so adding it twice gives two notifications.
     * After a completed online load it is notified at once. During a load it waits for the current
     * round. Otherwise, including after an offline load, a new fetch starts.
     */
    public void init(final StickerCallback cb) {
        if (cb != null) {
            callbacks.add(cb);
        }

        if (loadState == 2 && !offline) {
            if (cb != null) {
                cb.requestCompleted();
            }
            return;
        }

        if (loadState == 1) {
            return;
        }

        fetchResources();
    }

    /**
     * Reads the per-category badge set by markNewResources and cleared by clearCategoryNew or
     * clearStaleCategoryNew.
     */
    public boolean isCategoryHasNew(long id) {
        String key = "key_category_new_is_click_" + id;
        return PreferenceUtils.getInstance().getBoolean(key, false);
    }

    public boolean isResourceHasNew() {
        return PreferenceUtils.getInstance().getBoolean("key_sticker_new_is_click", false);
    }

    /**
     * Linear scan of the marks kept by loadNewItems and trimmed by removeNewItem.
     */
    public boolean isStickerItemHasNew(long itemId) {
        if (newItems == null || newItems.size() == 0) {
            return false;
        }

        for (int i = 0; i < newItems.size(); ++i) {
            FodderItemNewBean item = newItems.get(i);
            if (item != null && item.getId() == itemId) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the latest fetch found no network, so callers can call init again to refetch.
     */
    public boolean needRetry() {
        return offline;
    }

    /**
     * Removes one occurrence of the callback.
     */
    public void removeCallback(final StickerCallback cb) {
        if (callbacks.contains(cb)) {
            callbacks.remove(cb);
            LogUtils.i(TAG, "remove cb " + cb);
        }
    }

    /**
     * The Realm write happens on the calling thread. position is passed on as the item position in
     * the category dataChange call.
     */
    public void saveFodderItemBean(final FodderItemBean fodderItemBean, final int position) {
        final Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }

        realm.beginTransaction();

        realm.copyToRealmOrUpdate(fodderItemBean);

        realm.commitTransaction();

        realm.close();

        mainHandler.post(() -> updateItemState(fodderItemBean, true, position));
    }

    /**
     * Set before init so the fetch compares it with the saved timestamp. If a load is running, or
     * one has completed while online, init starts no fetch, and the new time applies only at the
     * next fetch.
     */
    public void setStickerUpdateTime(long updateTime) {
        stickerUpdateTime = updateTime;

        init(null);
    }
}
