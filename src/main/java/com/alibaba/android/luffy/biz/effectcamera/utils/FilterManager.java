/*
 * Keeps the camera's filter catalogue in one process-wide instance. It reads cached
 * filter-resource JSON and AI-scene recommendation JSON from a key-value store, refreshes both
 * from the server on an IO thread when the network is up, and applies the results on the main
 * thread. Resource entries are sorted into face, food, view, pet and other lists, placed after the
 * first built-in filter, and marked as built-in, already downloaded (matched against Realm rows)
 * or needing download. Pending items are downloaded as zips, unzipped and written back to Realm.
 * Callers start loading with init, setFilterUpdateTime or initAISceneAllList, then read lists and
 * scene recommendations through the getters.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.download.exception.DownloadException;
import com.alibaba.android.luffy.download.DownloadCallBack;
import com.alibaba.android.luffy.download.DownloadManager;
import com.alibaba.android.luffy.download.DownloadRequest;
import com.alibaba.android.luffy.io.DownloadDirectories;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.effect.AISceneFilterAllApi;
import com.alibaba.android.rainbow_data_remote.api.resource.FilterResourceAllApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AISceneFilterAllBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FilterResourceBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FilterSceneListBean;
import com.alibaba.android.rainbow_data_remote.model.bean.ResourceCategoryBean;
import com.alibaba.android.rainbow_data_remote.model.effect.AISceneFilterAllVO;
import com.alibaba.android.rainbow_data_remote.model.resource.FilterResourceAllVO;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 滤镜资源管理类
 */
public class FilterManager {

    private static final String TAG                           = "FilterManager";

    /**
     * Key in KeyValueBean for the raw resource JSON string; saveResourceCache writes it and
     * loadResourceFromCache parses it back.
     */
    private static final String KEY_FILTER_MANAGER            = "key_filter_manager";

    /**
     * Key in KeyValueBean for the raw scene JSON string; saveSceneCache writes it and
     * loadSceneFromCache parses it back.
     */
    private static final String KEY_FILTER_SCENE_MANAGER      = "key_filter_scene_manager";

    /**
     * Preference holding the last server timestamp that was fetched successfully. It is set to -1
     * when no cache exists, so even an updateTimestamp of 0 passes the 0 > -1 check and triggers a
     * request.
     */
    private static final String KEY_FILTER_UPDATE_TIMESTAMP   = "key_filter_update_timestamp";

    /**
     * Preference flag set to true whenever a server request for resources is about to be made.
     * clearFilterRedPoint sets it to false and isFilterUpdate reads it.
     */
    private static final String KEY_FILTER_HAS_UPDATE_RESOURCE= "key_filter_has_update_resource";

    /**
     * Preference sent to the scene API as lastTime. It is reset to 0 when no scene cache exists
     * and set to the device clock after a non-empty scene response.
     */
    private static final String KEY_FILTER_SCENE_UPDATE_TIMESTAMP   = "key_filter_scene_update_timestamp";

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static FilterManager instance;

    /**
     * Assigned only from the cache by loadResourceOnce, never from a server response. On the main
     * thread, null here means there is no cached data, and that decides whether a failed load is
     * retried.
     */
    private volatile FilterResourceAllVO           resourceFilterVO;

    /**
     * Written on the IO thread when the network is unavailable. While true, a load that brings no
     * data and has no cache stops without a delayed retry, and needRetry exposes the flag so
     * callers can call init again later.
     */
    private volatile          boolean               resourceNeedRetry        = false;

    /**
     * Scene counterpart of resourceNeedRetry, read by the main-thread subscriber and by
     * sceneNeedRetry.
     */
    private                   boolean               sceneNeedRetry        = false;

    /**
     * Bound to the main looper, so delayed retries run on the same thread as the subscribers that
     * change the state fields.
     */
    private                   Handler               handler        = new Handler(Looper.getMainLooper());

    /**
     滤镜资源加载状态：0 空闲，1 加载中，2 已完成
     */
    private                   int                   resourceState            = 0;
    /**
     * Counts delayed resource retries. A load with no data and no cache retries while the count is
     * below 3, so there are at most four attempts. The count is reset when retries stop.
     */
    private                   int                   resourceRetryCount            = 0;

    /**
     * Scene load state with the same 0/1/2 meaning as resourceState; initAISceneAllList only
     * starts work at 0.
     */
    private                   int                   sceneState               = 0;
    /**
     * Counts delayed scene retries under the same limit of 3 as resourceRetryCount.
     */
    private                   int                   sceneRetryCount               = 0;

    /**
     * Scene data read from the cache on the first loadSceneOnce; null means no cached scenes,
     * which allows a retry after a failed request.
     */
    private                   AISceneFilterAllVO    sceneFilterVO;

    /**
     * Listeners registered by init. After each resource load on the main thread they receive
     * requestCompleted in insertion order, and they stay registered until removeCallback.
     */
    private                   List<FilterDataCallbacks.MakeupUpdateCallback>    callbacks              = new ArrayList<>();

    /**
     * The full ordered list: after applyResources it holds the first built-in filter, then the
     * face, food, view, pet and other items. getFilterItemList returns this same list object, so
     * callers see later rebuilds.
     */
    private                   List<FilterItemRemoteBean> filterItemList          = Collections
        .synchronizedList(new ArrayList<FilterItemRemoteBean>());

    /*需要下载的滤镜项*/
    private                   List<FilterItemRemoteBean> needDownloadList      = Collections
        .synchronizedList(new ArrayList<FilterItemRemoteBean>());

    /**
     * Detached copies of the FilterItemRemoteBean rows stored in Realm, rebuilt by
     * reloadSavedItems. applyResources uses it to mark items that were already downloaded.
     */
    private                   List<FilterItemRemoteBean> savedItemList         = Collections
        .synchronizedList(new ArrayList<FilterItemRemoteBean>());

    /**
     本地内置滤镜列表，用于比对
     */
    private                   List<FilterItemRemoteBean> originList = new ArrayList<>();

    /**
     * Items from server categories whose subType is "face"; the lists below hold the "food",
     * "view", "pet" and "other" subtypes in the same way, and all of them are cleared and refilled
     * by applyResources.
     */
    private                   List<FilterItemRemoteBean> faceList= new ArrayList<>();

    private                   List<FilterItemRemoteBean> foodList= new ArrayList<>();

    /**
     * Filled from the server subType "view", not "landscape".
     */
    private                   List<FilterItemRemoteBean> landscapeList= new ArrayList<>();

    private                   List<FilterItemRemoteBean> petList= new ArrayList<>();

    private                   List<FilterItemRemoteBean> otherList= new ArrayList<>();

    //云端返回分类，需要进行缓存
    private                   FilterSceneListBean animalScene= null;

    private                   FilterSceneListBean indoorScene= null;

    private                   FilterSceneListBean outdoorScene= null;

    private                   FilterSceneListBean architectureScene= null;

    private                   FilterSceneListBean flowerScene= null;

    private                   FilterSceneListBean skyScene= null;

    private                   FilterSceneListBean sunsetScene= null;

    private                   FilterSceneListBean nightScene= null;

    private                   FilterSceneListBean streetviewScene= null;

    private                   FilterSceneListBean livehouseScene= null;

    private                   FilterSceneListBean hotpotScene= null;

    private                   FilterSceneListBean dessertScene= null;

    private                   FilterSceneListBean drinkScene= null;

    private                   FilterSceneListBean fruitScene= null;

    private                   FilterSceneListBean faceScene= null;

    private                   FilterSceneListBean landscapeScene= null;

    private                   FilterSceneListBean foodsScene= null;

    private                   FilterSceneListBean petsScene= null;

    /**
     * Receives every scene whose English name matches none of the named cases, so with several
     * unmatched scenes the last one wins. getFilterSceneBeanByType returns it for any type it does
     * not list.
     */
    private                   FilterSceneListBean otherScene= null;

    /**
     * 资源滤镜更新时间戳，用于判断是否需要更新滤镜
     */
    private volatile          long                  updateTimestamp          = 0;

    /**
     * Counts successful unzips in batch mode (all == true). When it equals needDownloadSize, the
     * saved items are reloaded and the pending list is cleared.
     */
    private AtomicInteger downloadedCount                        = new AtomicInteger(0);

    /**
     * Size of needDownloadList captured when downloadFilterItemList starts a batch.
     */
    private             int needDownloadSize               = 0;

    /**
     * Makes loadResourceOnce read the cache only on the first fetch; nothing here sets it back to
     * false, so later fetches get null from that method.
     */
    private AtomicBoolean resourceLoading                        = new AtomicBoolean(false);

    /**
     * Scene counterpart of resourceLoading, used by loadSceneOnce.
     */
    private AtomicBoolean sceneLoading                        = new AtomicBoolean(false);

    /**
     * Private, so the only instance comes from getInstance.
     */
    private FilterManager() {

    }

    /**
     * Returns null when nothing is stored or the JSON parses to null. Otherwise it wraps the
     * bean's scene list and keeps the raw string as the result, so the same text could be saved
     * again.
     */
    private AISceneFilterAllVO loadSceneFromCache() {
        String savedScene = KeyValueBean.getValue(KEY_FILTER_SCENE_MANAGER);
        if (TextUtils.isEmpty(savedScene)) {
            return null;
        }
        AISceneFilterAllVO vo = new AISceneFilterAllVO();
        AISceneFilterAllBean list = JSON.parseObject(savedScene, new TypeReference<AISceneFilterAllBean>() {
        });
        if (list == null) {
            return null;
        }
        vo.setRecommendFilterList(list.getSceneList());
        vo.setResult(savedScene);
        return vo;
    }

    /**
     * Parses the stored text as a list of FilterResourceBean. Unlike the scene cache, a null parse
     * still yields a VO with a null list, and applyResources then ignores it.
     */
    private FilterResourceAllVO loadResourceFromCache() {
        String saved = KeyValueBean.getValue(KEY_FILTER_MANAGER);
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        FilterResourceAllVO vo = new FilterResourceAllVO();
        List<FilterResourceBean> list = JSON.parseObject(saved, new TypeReference<List<FilterResourceBean>>() {
        });
        vo.setList(list);
        vo.setResult(saved);
        return vo;
    }

    /**
     * Clears first, so the list stays empty if no Realm is available. The loop walks backwards, so
     * savedItemList holds the rows in reverse query order.
     */
    private synchronized void reloadSavedItems() {
        savedItemList.clear();
        final Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }
        RealmResults<FilterItemRemoteBean> resultList = realm.where(FilterItemRemoteBean.class).findAll();
        if (resultList != null && resultList.size() > 0) {
            // copyFromRealm returns detached objects, so their fields can still be read after the
            // realm is closed below.
            List<FilterItemRemoteBean> localList = realm.copyFromRealm(resultList);
            for (int i=localList.size()-1; i>=0; i--) {
                FilterItemRemoteBean bean = localList.get(i);
                // Builds a fresh bean from the detached copy's fields, so the entries in
                // savedItemList are plain objects that share nothing with Realm.
                final FilterItemRemoteBean item = new FilterItemRemoteBean(bean.getId(),
                        bean.getName(),
                        bean.getSubType(),
                        bean.getIcon(),
                        bean.getLookupPath(),
                        bean.getFileUrl(),
                        bean.getCategoryId(),
                        bean.getIntensity(),
                        bean.getMakeupRef(),
                        bean.getStatus(),
                        bean.isNew());
                savedItemList.add(item);
            }
        }
        // Only the path that obtained a non-null realm reaches this close; the early return had
        // nothing open.
        realm.close();
    }

    /**
     * Synchronized on the class, so two threads cannot create two instances.
     */
    public synchronized static FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    /**
     * 获取资源，执行一次
     */
    private FilterResourceAllVO loadResourceOnce() {
        // getAndSet means only the first caller reads the cache and the saved Realm items; every
        // later call returns null and leaves resourceFilterVO unchanged.
        if (!resourceLoading.getAndSet(true)) {
            resourceFilterVO = loadResourceFromCache();
            reloadSavedItems();
            if (resourceFilterVO == null) {
                // Writing -1 when there is no cache makes the timestamp check in
                // fetchFilterResources request the server even if setFilterUpdateTime was never
                // called (0 > -1).
                PreferenceUtils.getInstance().putLong(KEY_FILTER_UPDATE_TIMESTAMP, -1);
            }
            return resourceFilterVO;
        }
        return null;
    }

    /**
     * Rebuilds every category list from a VO with a non-empty list; a null or empty VO leaves the
     * previous lists untouched. Runs on the main thread from the fetch subscriber and holds the
     * instance lock with the other synchronized methods.
     */
    private synchronized void applyResources(FilterResourceAllVO vo) {
        if (vo == null) {
            return;
        }
        List<FilterResourceBean> fileList = vo.getList();
        if (fileList == null || fileList.size() == 0) {
            return;
        }

        // originList must be filled before filterRemoteFilterList runs below, because that method
        // leaves statuses unmarked when originList is empty. originList.get(0) requires at least
        // one built-in filter.
        FilterItemRemoteBean[] origin =com.alibaba.android.luffy.biz.effectcamera.data.LocalFilterData.FILTERS;
        originList.clear();
        filterItemList.clear();
        faceList.clear();
        foodList.clear();
        landscapeList.clear();
        petList.clear();
        otherList.clear();
        Collections.addAll(originList, origin);
        // Only the first built-in filter is shown in the list; the rest of originList is used only
        // to recognise built-in ids in server data.
        filterItemList.add(originList.get(0));

        for (int i = 0; i < fileList.size(); i++) {
            FilterResourceBean bean = fileList.get(i);
            if (bean == null) {
                continue;
            }
            List<FilterItemRemoteBean> resources = bean.getResources();
            // Entries without resources or without a category are skipped, as are categories with
            // an empty subType just below.
            if (resources == null || bean.getCategory() == null) {
                continue;
            }
            ResourceCategoryBean category = bean.getCategory();
            if (category == null || TextUtils.isEmpty(category.getSubType())) {
                continue;
            }
            // 人脸，食物，风景，动物和其他
            if ("face".equals(category.getSubType())) {
                // filterRemoteFilterList changes statuses in place, so the server beans added here
                // already have status 0 (built-in) or 1 (not built-in).
                faceList.addAll(filterRemoteFilterList(resources));
            }
            else if ("food".equals(category.getSubType())) {
                foodList.addAll(filterRemoteFilterList(resources));
            }
            else if ("view".equals(category.getSubType())) {
                landscapeList.addAll(filterRemoteFilterList(resources));
            }
            else if ("pet".equals(category.getSubType())) {
                petList.addAll(filterRemoteFilterList(resources));
            }
            else if ("other".equals(category.getSubType())) {
                // Category subtypes other than these five are dropped and never reach
                // filterItemList.
                otherList.addAll(filterRemoteFilterList(resources));
            }
        }

        // Display order is fixed: face, food, view, pet, other, after the leading built-in filter.
        filterItemList.addAll(faceList);
        filterItemList.addAll(foodList);
        filterItemList.addAll(landscapeList);
        filterItemList.addAll(petList);
        filterItemList.addAll(otherList);

        // Rebuilt from scratch: each item whose status is not 0 is added, then removed again if
        // Realm already holds it.
        needDownloadList.clear();

        for (int i = 0; i < filterItemList.size(); i++) {
            FilterItemRemoteBean item = filterItemList.get(i);
            if (item == null) {
                continue;
            }
            // Status 0 comes from filterRemoteFilterList matching the id to a built-in filter;
            // only the leading built-in item starts with its own status.
            if (item.getStatus() == 0) {
                //本地已内置，无需下载
                continue;
            }

            // Example: a server item with id 42 and status 1 is added here; if savedItemList also
            // has id 42, its lookup path is copied, the status becomes 3 and the item is removed,
            // so it is not downloaded again.
            needDownloadList.add(item);

            /**
             比对数组取得已下载的内容信息
             */
            if (savedItemList != null && savedItemList.size() > 0) {
                for (int k = 0; k < savedItemList.size(); k++) {
                    FilterItemRemoteBean savedItem = savedItemList.get(k);
                    if (savedItem == null) {
                        continue;
                    }
                    if (savedItem.getId() == item.getId()) {
                        item.setLookupPath(savedItem.getLookupPath());
                        item.setStatus(3);
                        item.setNew(savedItem.isNew());
                        needDownloadList.remove(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps the last bean for each English name. Scenes missing from this VO keep the values they
     * had before, because no field is reset first.
     */
    private synchronized void assignScenes(AISceneFilterAllVO vo) {
        if (vo == null) {
            return;
        }
        List<FilterSceneListBean> fileList = vo.getRecommendFilterList();
        if (fileList == null){
            return;
        }

        for (int i = 0; i < fileList.size(); i++) {
            FilterSceneListBean bean = fileList.get(i);
            // Entries without an English name are skipped rather than falling into otherScene.
            if (bean == null || TextUtils.isEmpty(bean.getNameEn())) {
                continue;
            }
            //记录对应分类的滤镜信息
            if ("animal".equals(bean.getNameEn())) {
                animalScene = bean;
            } else if ("dessert".equals(bean.getNameEn())) {
                dessertScene = bean;
            } else if ("drink".equals(bean.getNameEn())) {
                drinkScene = bean;
            } else if ("fruit".equals(bean.getNameEn())) {
                fruitScene = bean;
            } else if ("hotpot".equals(bean.getNameEn())) {
                hotpotScene = bean;
            } else if ("architecture".equals(bean.getNameEn())) {
                architectureScene = bean;
            } else if ("flower".equals(bean.getNameEn())) {
                flowerScene = bean;
            } else if ("indoor".equals(bean.getNameEn())) {
                indoorScene = bean;
            } else if ("livehouse".equals(bean.getNameEn())) {
                livehouseScene = bean;
            } else if ("night".equals(bean.getNameEn())) {
                nightScene = bean;
            } else if ("outdoor".equals(bean.getNameEn())) {
                outdoorScene = bean;
            } else if ("sky".equals(bean.getNameEn())) {
                skyScene = bean;
            } else if ("streetview".equals(bean.getNameEn())) {
                streetviewScene = bean;
            } else if ("sunset".equals(bean.getNameEn())) {
                sunsetScene = bean;
            } else if ("face".equals(bean.getNameEn())) {
                faceScene = bean;
            } else if ("landscape".equals(bean.getNameEn())) {
                landscapeScene = bean;
            } else if ("foods".equals(bean.getNameEn())) {
                foodsScene = bean;
            } else if ("pets".equals(bean.getNameEn())) {
                petsScene = bean;
            } else {
                // Any English name not listed above, including an unexpected one, lands in
                // otherScene.
                otherScene = bean;
            }
        }
    }

    /**
     * Reads the scene cache only on the first call. When there is no cache, the stored timestamp
     * is reset to 0, so the request that follows sends lastTime "0".
     */
    private AISceneFilterAllVO loadSceneOnce() {
        if (!sceneLoading.getAndSet(true)) {
            sceneFilterVO = loadSceneFromCache();
            if (sceneFilterVO == null) {
                PreferenceUtils.getInstance().putLong(KEY_FILTER_SCENE_UPDATE_TIMESTAMP, 0);
            }
            return sceneFilterVO;
        }
        return null;
    }

    /**
     * 加载滤镜资源，失败时重试最多3次
     */
    private void fetchFilterResources() {
        // The state is set to 1 synchronously, before the IO work starts, so init calls made while
        // the fetch runs return early instead of starting a second fetch.
        resourceState = 1;
        // The callable runs on the IO scheduler and returns a pair: slot 0 is a VO or null, and
        // slot 1 tells whether the server state is now up to date. The subscriber reads both on
        // the main thread.
        Observable.fromCallable(new Callable<Object[]>() {
            @Override
            public Object[] call() throws Exception {
                final Object[] objects = new Object[2];
                // Slot 0 starts with the cache, on the first call only, so cached filters are
                // still applied when the device is offline or the request fails.
                objects[0] = loadResourceOnce();
                objects[1] = false;

                // Offline: no request is made, the retry flag is raised, and update stays false,
                // so the state returns to 0 after the cached data (if any) is applied.
                if (!NetworkUtils.isNetworkAvailable(RBApplication.getInstance())) {
                    resourceNeedRetry = true;
                    return objects;
                }
                resourceNeedRetry = false;

                long savedUpdateTimestamp = PreferenceUtils.getInstance().getLong(KEY_FILTER_UPDATE_TIMESTAMP, -1);
                // Example: with updateTimestamp 100 and a saved 100, no request is made and update
                // is true, so the state becomes 2. After setFilterUpdateTime(150), 150 > 100 and
                // the server is queried.
                if (updateTimestamp <= savedUpdateTimestamp) {
                    objects[1] = true;
                    return objects;
                }
                // The red-dot flag is raised before the request, whatever its outcome.
                PreferenceUtils.getInstance().putBoolean(KEY_FILTER_HAS_UPDATE_RESOURCE, true);
                Map<String, Object> params = new HashMap<>();
                params.put("type", "filter");
                FilterResourceAllVO vo = (FilterResourceAllVO)ApiRequestProxy.acquireVO(new FilterResourceAllApi(), params, null);
                // On success with a non-empty list, the raw result is cached and replaces the
                // cached VO. A success with an empty list still counts as an update and stores the
                // timestamp, but keeps whatever slot 0 held. A failed response leaves update
                // false, so the state drops back to 0 and the next init fetches again.
                if (BaseVO.isVOSuccess(vo)) {
                    if (vo.getList() != null && vo.getList().size() > 0) {
                        //做缓存
                        saveResourceCache(vo);
                        objects[0] = vo;
                    }

                    //更新标记位
                    objects[1] = true;
                    PreferenceUtils.getInstance().putLong(KEY_FILTER_UPDATE_TIMESTAMP, updateTimestamp);
                }
                return objects;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object[]>() {
                               @Override
                               public void call(Object[] objects) {
                                   // Runs on the main thread, so it changes the state fields and
                                   // the lists on the same thread as the delayed retries.
                                   FilterResourceAllVO vo = (FilterResourceAllVO)objects[0];
                                   boolean update = (boolean) objects[1];
                                   LogUtils.e(TAG, "loadFilterResource vo = " + vo + " update = " + update);
                                   if (vo == null) {
                                       if (resourceFilterVO == null) {
                                           // Retries stop when the device was offline (callers
                                           // consult needRetry and call init later) or after three
                                           // retries. Otherwise a retry is scheduled. Example: the
                                           // network is up, there is no cache and the request
                                           // fails four times, so the count goes 0→1→2→3, and the
                                           // fourth failure stops and resets it.
                                           if (resourceNeedRetry || resourceRetryCount >= 3) {
                                               resourceRetryCount = 0;
                                               resourceState = 0;
                                               return;
                                           } else {
                                               resourceRetryCount++;
                                               // After one second the state is reset to 0 and
                                               // init(null) fetches again; resourceLoading is
                                               // already set, so the cache is not read a second
                                               // time.
                                               handler.postDelayed(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       resourceState = 0;
                                                       init(null);
                                                   }
                                               }, 1000);
                                               return;
                                           }
                                       } else {
                                           // Reached when this fetch brought no new data but an
                                           // earlier cache load had set resourceFilterVO.
                                           // Listeners are told the request completed and the
                                           // existing lists are kept as they were.
                                           for (int i = 0; i < callbacks.size(); i++) {
                                               callbacks.get(i).requestCompleted();
                                           }
                                       }
                                   } else {
                                       // Applies the new data, starts background downloads for
                                       // items that are not yet saved, then notifies listeners.
                                       // The downloads report back later through their own
                                       // callbacks.
                                       applyResources(vo);
                                       downloadFilterItemList();
                                       for (int i = 0; i < callbacks.size(); i++) {
                                           callbacks.get(i).requestCompleted();
                                       }
                                   }
                                   // The state becomes 2 only when the server was confirmed
                                   // current or answered successfully; otherwise it is 0, so a
                                   // later init fetches again.
                                   if (update) {
                                       resourceState = 2;
                                   } else {
                                       resourceState = 0;
                                   }
                               }
                           }, new Action1<Throwable>() {
                               // An exception from the callable resets the state to 0 with no
                               // retry and no listener notification.
                               @Override
                               public void call(Throwable throwable) {
                                   LogUtils.e(TAG, "loadFilterResource error = " + throwable);
                                   resourceState = 0;
                               }
                           }
                );
    }

    /**
     * 保存滤镜数据
     */
    private void saveSceneCache(AISceneFilterAllVO vo) {
        // Stores the raw result string so loadSceneFromCache can parse it back later.
        KeyValueBean.saveOrUpdate(KEY_FILTER_SCENE_MANAGER, vo.getResult());
    }

    /**
     * 保存滤镜数据
     */
    private void saveResourceCache(FilterResourceAllVO vo) {
        // Stores the raw result string; loadResourceFromCache expects it to parse as a list of
        // FilterResourceBean.
        KeyValueBean.saveOrUpdate(KEY_FILTER_MANAGER, vo.getResult());
    }

    /**
     * 清除滤镜资源红点
     */
    public void clearFilterRedPoint() {
        // Clears the flag that isFilterUpdate reads; the next server fetch sets it again.
        PreferenceUtils.getInstance().putBoolean(KEY_FILTER_HAS_UPDATE_RESOURCE, false);
    }

    /**
     * 下载某一项滤镜，在后台保存信息
     * @param bean 指定的滤镜项
     */
    public void downloadFilterItem(final FilterItemRemoteBean bean, final boolean all, final DownloadListener listener) {
        // Skips null beans and beans with status 2, which onStarted sets, so an item already being
        // downloaded is not started twice. With all true this is one item of a batch: the listener
        // is not told of success or failure, and successes are counted against needDownloadSize
        // instead. The zip is named by the item id and saved in the "filter" effect download
        // folder.
        if (bean == null || bean.getStatus() == 2) {
            return;
        }
        final DownloadRequest downloadRequest = new DownloadRequest.Builder()
                .setUri(bean.getFileUrl())
                .setName(bean.getId() + ".zip")
                .setFolder(DownloadDirectories.getEffectDownloadDir("filter"))
                .build();

        DownloadManager.getInstance().download(downloadRequest, new DownloadCallBack() {

            @Override
            public void onProgress(long current, long total, int speed) {

            }

            @Override
            public void onStarted() {
                if (bean != null) {
                    // Status 2 marks the download as in progress; downloadFilterItemList and this
                    // method both check status before starting.
                    bean.setStatus(2);
                }
                if (listener != null) {
                    listener.downloadStart();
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

            @Override
            public void onFailed(DownloadException e) {
                // Status 4 marks a failure. downloadFilterItemList only starts items with status
                // 1, so a failed item is not picked up by later batches, but a direct
                // downloadFilterItem call still accepts it.
                bean.setStatus(4);
                if (!all && listener != null) {
                    listener.downloadFailed();
                }
            }

            @Override
            public void onCompleted(String downloadPath) {
                // Unzips into a folder named after the item id; the first extracted file becomes
                // the lookup path.
                final List<File> files = RainbowFileUtil.unZipFile(downloadPath, DownloadDirectories.getUnZipDir(bean.getId() + "")
                        .toString());
                // When unzipping yields no files, the item keeps status 2, and neither the counter
                // nor the listener is touched.
                if (files != null && files.size() > 0) {
                    // isFilterItemAvailable later checks that this path exists before treating a
                    // status-3 item as usable.
                    bean.setLookupPath(files.get(0).getAbsolutePath());
                    bean.setStatus(3);
                    bean.setNew(true);
                    // Persisting to Realm lets reloadSavedItems and applyResources recognise the
                    // item as downloaded on later loads.
                    saveFilterItemBean(bean);
                    if (all) {
                        final int count = downloadedCount.incrementAndGet();
                        LogUtils.e(TAG, "downloadFilterResult downloadFilterItemCount = " + count + " needDownloadSize = " + needDownloadSize);
                        // Example: a batch of 3 items finishes its third unzip, count reaches 3 ==
                        // needDownloadSize, and the saved list is reloaded and the pending list
                        // cleared, which is what isFilterUpdate needs to return true.
                        if (count == needDownloadSize) {
                            LogUtils.e(TAG, "download filter success, refresh filter download list...");
                            reloadSavedItems();
                            needDownloadList.clear();
                        }
                    } else {
                        if (listener != null) {
                            listener.downloadSuccess();
                        }
                    }
                }

            }
        });
    }

    /**
     * 内部下载滤镜列表资源
     */
    public synchronized void downloadFilterItemList() {
        // With nothing pending, no batch starts and needDownloadSize keeps its previous value.
        if (needDownloadList.size() == 0) {
            return;
        }
        LogUtils.e(TAG, "downloadFilterItemList size = " + needDownloadList.size());
        needDownloadSize = needDownloadList.size();
        for (int i = 0; i < needDownloadSize; i++) {
            FilterItemRemoteBean filterItemRemoteBean = needDownloadList.get(i);
            if (filterItemRemoteBean == null) {
                continue;
            }
            // Only items with status 1 start here; items at 2 (running), 3 (saved) or 4 (failed)
            // are left alone.
            if (filterItemRemoteBean.getStatus() == 1) {
                downloadFilterItem(filterItemRemoteBean, true, null);
            }
        }
    }

    /**
     * 存储已经下载的滤镜项
     */
    public void saveFilterItemBean(FilterItemRemoteBean bean) {
        LogUtils.e("saveFilterItemBean", " id = " + bean.getId() + " name = " + bean.getName());
        // copyToRealmOrUpdate inserts the bean or replaces the row with the same primary key, so
        // downloading the same id again overwrites the earlier record.
        final Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(bean);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 标记滤镜列表：本地已内置的项无需下载，其余待下载
     */
    public List<FilterItemRemoteBean> filterRemoteFilterList(List<FilterItemRemoteBean> filterItemList) {

        // With no built-in filters loaded, the list is returned with statuses unchanged;
        // applyResources fills originList before calling this.
        if (originList == null || originList.size() == 0) {
            return filterItemList;
        }
        for (int i = 0; i < filterItemList.size(); i++) {
            FilterItemRemoteBean item = filterItemList.get(i);
            if (item == null) {
                continue;
            }
            // Each item starts at status 1 and becomes 0 only if its id matches a built-in filter.
            // In that case it takes the built-in lookup path and loses its new mark. The list
            // passed in is modified and returned as the same object.
            item.setStatus(1);
            for (int j = 0; j < originList.size(); j++) {
                FilterItemRemoteBean originItem = originList.get(j);
                if (originItem == null) {
                    continue;
                }
                if (item.getId() == originItem.getId()) {
                    item.setNew(false);
                    item.setStatus(0);
                    item.setLookupPath(originItem.getLookupPath());
                    break;
                }
            }
        }
        return filterItemList;
    }


    public List<FilterItemRemoteBean> getFaceFilterList() {
        return faceList;
    }


    /**
     * Builds a new list on each call: the first built-in filter, then the face items. Adding to or
     * removing from it does not change faceList.
     */
    public List<FilterItemRemoteBean> getFaceFilterListWithOrigin() {
        List<FilterItemRemoteBean> filters = new ArrayList<>();
        if (originList != null && originList.size() > 0) {
            filters.add(originList.get(0));
        }

        if (faceList != null && faceList.size() > 0) {
            filters.addAll(faceList);
        }
        return filters;
    }

    /**
     * Linear search over filterItemList; returns the first bean with that id, or null when none
     * matches or the list is empty.
     */
    public FilterItemRemoteBean getFilterItemById(long id) {
        if (filterItemList == null || filterItemList.size() == 0) {
            return null;
        }
        for (int i = 0; i < filterItemList.size(); i++) {
            FilterItemRemoteBean bean = filterItemList.get(i);
            if (bean == null) {
                continue;
            }
            if (bean.getId() == id) {
                return bean;
            }
        }
        return null;
    }


    /**
     * Returns the live synchronized list that applyResources clears and refills.
     */
    public List<FilterItemRemoteBean> getFilterItemList() {
        return filterItemList;
    }


    /**
     * Resolves the type to a scene and parses its resource ids. The result is null when the scene
     * or its id string is missing.
     */
    public List<Long> getFilterListByType(int type) {
        return getRecommendFilterIdList(getFilterSceneBeanByType(type));
    }


    /**
     * Types 1, 4, 5 and 6 map to the face, pets, foods and landscape scenes, and 7 to 20 map to
     * the named scenes. Any other value, including 2 and 3, returns otherScene. Every result is
     * null until assignScenes has stored that scene.
     */
    public FilterSceneListBean getFilterSceneBeanByType(int type) {
        FilterSceneListBean list = null;
        // 未列出的类型都归为其他
        switch (type) {
            case 7:
                list = animalScene;
                break;
            case 8:
                list = dessertScene;
                break;
            case 9:
                list = drinkScene;
                break;
            case 10:
                list = fruitScene;
                break;
            case 11:
                list = hotpotScene;
                break;
            case 12:
                list = architectureScene;
                break;
            case 13:
                list = flowerScene;
                break;
            case 14:
                list = indoorScene;
                break;
            case 15:
                list = livehouseScene;
                break;
            case 16:
                list = nightScene;
                break;
            case 17:
                list = outdoorScene;
                break;
            case 18:
                list = skyScene;
                break;
            case 19:
                list = streetviewScene;
                break;
            case 20:
                list = sunsetScene;
                break;
            case 1:
                list = faceScene;
                break;
            case 5:
                list = foodsScene;
                break;
            case 6:
                list = landscapeScene;
                break;
            case 4:
                list = petsScene;
                break;
            default:
                list = otherScene;
                break;
        }
        return list;
    }

    public List<FilterItemRemoteBean> getFoodFilterList() {
        return foodList;
    }

    public List<FilterItemRemoteBean> getLandscapeFilterList() {
        return landscapeList;
    }

    public List<FilterItemRemoteBean> getNeedDownloadList() {
        return needDownloadList;
    }

    public List<FilterItemRemoteBean> getPetFilterList() {
        return petList;
    }

    /**
     * When no scene is stored for the type, the localized "other" label from resources is returned
     * instead of a server name.
     */
    public String getRecommendChineseNameByType(int type) {
        FilterSceneListBean list = getFilterSceneBeanByType(type);
        if (list == null) {
            return RBApplication.getInstance().getString(R.string.filter_other_type);
        }
        return list.getNameCn();
    }


    /**
     * Example: "12,34" gives [12, 34]. A missing bean or an empty id string gives null, not an
     * empty list, and Long.valueOf throws NumberFormatException on any piece that is not a plain
     * number, such as " 34" with a space.
     */
    public List<Long> getRecommendFilterIdList(FilterSceneListBean list) {
        if (list == null){
            return null;
        }
        String ids = list.getResourceIds();
        if (TextUtils.isEmpty(ids)){
            return null;
        }
        String[] idsArray = ids.split(",");
        if (idsArray == null || idsArray.length == 0){
            return null;
        }
        List<Long> idList = new ArrayList<>();
        for (int i=0; i<idsArray.length; i++){
            idList.add(Long.valueOf(idsArray[i]));
        }
        return idList;
    }


    /**
     * Returns 0 when no scene is stored for the type.
     */
    public float getRecommendThresholdByType(int type) {
        FilterSceneListBean list = getFilterSceneBeanByType(type);
        if (list == null) {
            return 0f;
        }
        // The confidence is a float, so the division keeps the fraction: a confidence of 85 gives 0.85.
        return list.getConfidenceValue()/100;
    }

    /**
     * 对外初始化函数，外部接口监听是否下载成功
     */
    public void init(FilterDataCallbacks.MakeupUpdateCallback callback) {
        // The callback is registered before the state check, so it also receives requestCompleted
        // from any later fetch. Adding the same callback twice makes it fire twice.
        if (callback != null) {
            callbacks.add(callback);
        }
        // When the state is 2, data is already loaded: the callback is answered at once and stays
        // registered.
        if (resourceState == 2) {
            if (callback != null) {
                callback.requestCompleted();
            }
            return;
        }
        // A fetch is running; the callback registered above is notified when that fetch finishes.
        if (resourceState == 1) {
            return;
        }

        // Reached only at state 0: no load has run yet, the last one did not confirm an update, or
        // a retry reset the state.
        fetchFilterResources();
    }

    public void initAISceneAllList() {
        // Runs only from state 0. Once a scene load ends with update true, the state stays 2 and
        // later calls return immediately.
        if (sceneState != 0){
            return;
        }
        sceneState = 1;
        Observable.fromCallable(new Callable<Object[]>() {
            @Override
            public Object[] call() throws Exception {
                final Object[] objects = new Object[2];
                objects[0] = loadSceneOnce();
                objects[1] = false;

                if (!NetworkUtils.isNetworkAvailable(RBApplication.getInstance())) {
                    sceneNeedRetry = true;
                    return objects;
                }
                sceneNeedRetry = false;

                // Defaults to 0 when nothing is stored; loadSceneOnce also writes 0 when there is
                // no scene cache.
                long savedUpdateTimestamp = PreferenceUtils.getInstance().getLong(KEY_FILTER_SCENE_UPDATE_TIMESTAMP, 0);

                Map<String, Object> params = new HashMap<>();
                params.put("lastTime", String.valueOf(savedUpdateTimestamp));
                AISceneFilterAllVO vo = (AISceneFilterAllVO)ApiRequestProxy.acquireVO(new AISceneFilterAllApi(), params, null);
                if (BaseVO.isVOSuccess(vo)) {
                    if (vo.getRecommendFilterList() != null && vo.getRecommendFilterList().size() > 0) {
                        //做缓存
                        saveSceneCache(vo);
                        objects[0] = vo;
                        // Uses the device clock after a non-empty response; a successful but empty
                        // response keeps the old timestamp and still counts as an update.
                        PreferenceUtils.getInstance().putLong(KEY_FILTER_SCENE_UPDATE_TIMESTAMP, System.currentTimeMillis());
                    }
                    objects[1] = true;
                }
                return objects;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object[]>() {
                               @Override
                               public void call(Object[] objects) {
                                   AISceneFilterAllVO vo = (AISceneFilterAllVO)objects[0];
                                   boolean update = (boolean) objects[1];
                                   // Same retry rule as resources, but when a cached scene VO
                                   // exists nothing is re-applied and no callbacks run; control
                                   // falls through to the state update.
                                   if (vo == null) {
                                       if (sceneFilterVO == null) {
                                           if (sceneNeedRetry || sceneRetryCount >= 3) {
                                               sceneRetryCount = 0;
                                               sceneState = 0;
                                               return;
                                           } else {
                                               sceneRetryCount++;
                                               handler.postDelayed(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       sceneState = 0;
                                                       initAISceneAllList();
                                                   }
                                               }, 1000);
                                               return;
                                           }
                                       }
                                   } else {
                                       // Stores the new scenes by English name; scenes absent from
                                       // this response keep their earlier beans.
                                       assignScenes(vo);
                                   }
                                   if (update) {
                                       sceneState = 2;
                                   } else {
                                       sceneState = 0;
                                   }
                               }
                           }
                );
    }

    /**
     * 判断滤镜项是否可用
     */
    public boolean isFilterItemAvailable(FilterItemRemoteBean bean) {
        // Status 0 (built-in) is always usable. Status 3 is usable only if its lookup file still
        // exists on disk. Any other status, or a missing path, gives false.
        if (bean == null) {
            return false;
        }

        if (bean.getStatus() == 0) {
            //本地内置滤镜
            return true;
        }

        if (bean.getStatus() == 3 && !TextUtils.isEmpty(bean.getLookupPath())) {
            File lookup = new File(bean.getLookupPath());
            if (lookup.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有资源更新
     */
    public boolean isFilterUpdate() {
        // True only when a server fetch raised the flag, it has not been cleared, and no downloads
        // are pending.
        return PreferenceUtils.getInstance().getBoolean(KEY_FILTER_HAS_UPDATE_RESOURCE, false)
                && needDownloadList.size() == 0;
    }

    /**
     * 是否需要业务层重新调用
     */
    public boolean needRetry() {
        // True when the last resource load found no network; callers can use it to call init
        // again.
        return resourceNeedRetry;
    }

    public boolean sceneNeedRetry() {
        return sceneNeedRetry;
    }

    /**
     * 删除监听者
     */
    public void removeCallback(FilterDataCallbacks.MakeupUpdateCallback callback) {
        // remove drops only the first matching entry, so a callback added twice stays registered
        // once.
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
            LogUtils.i(TAG, "remove cb " + callback);
        }
    }

    /**
     * 设置滤镜资源更新时间
     */
    public void setFilterUpdateTime(long timestamp) {
        LogUtils.e(TAG, "orange timestamp = " + timestamp);
        // Stores the new timestamp and calls init. If the state is already 2, init returns without
        // fetching, so the new timestamp is only compared on a later fetch.
        updateTimestamp = timestamp;
        init(null);
    }

    /**
     * 更新滤镜项
     */
    public void updateFilterItemBean(FilterItemRemoteBean bean) {
        // Same write as saveFilterItemBean, without logging: it inserts the bean or replaces the
        // row with the same primary key.
        final Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(bean);
        realm.commitTransaction();
        realm.close();
    }
}
