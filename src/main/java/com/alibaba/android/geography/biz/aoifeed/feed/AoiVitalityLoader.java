/*
 * Pages an area's vitality list 15 entries at a time and fetches the user vitality for the area.
 * Both run on an io thread and hand results to an AoiVitalityView on the main thread. The
 * requesting flag lets one list page run at a time, and the server's next page number drives
 * load-more.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.AoiUserVitalityApi;
import com.alibaba.android.rainbow_data_remote.api.AoiVitalityListApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiUserVitalityVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiVitalityListVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiListVitalityBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiUserVitalityBean;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AoiVitalityLoader {
    private String aoiId;
    private AoiVitalityView listener;

    public AoiVitalityLoader(String aoiId, AoiVitalityView listener) {
        this.aoiId = aoiId;
        this.listener = listener;
    }

    /**
     * Shared by refresh and load-more only; requestAoiUserVitality is not gated.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    /**
     * Starts at 1, is reset to 1 by refresh and is replaced by the server's value on success; a
     * failed page leaves it unchanged, so the next load-more retries the same page.
     */
    private int nextPageNum = 1;

    private void fetchVitalityPage(int pageNum, boolean refresh) {
        rx.Observable.fromCallable(() -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("aoiId", aoiId);
            // pageNum is an int widened to long for formatting; page 3, for example, is sent as
            // "3".
            map.put("pageNum", Long.toString(pageNum));
            map.put("pageSize", "15");
            return (AoiVitalityListVO) ApiRequestProxy.acquireVO(new AoiVitalityListApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    boolean success = false;
                    List<AoiListVitalityBean> list = null;
                    boolean hasNext = false;
                    if (BaseVO.isVOSuccess(vo)) {
                        list = vo.getVitalityList();
                        // Example: a refresh of page 1 that returns nextPageNum 2 and hasNext true
                        // makes the next loadMoreAoiVitalityList request page 2.
                        nextPageNum = vo.getNextPageNum();
                        hasNext = vo.isHasNextPage();
                        success = true;
                    }
                    // The view is notified on success and failure alike; a failure gives a null
                    // list and hasNext false.
                    AoiVitalityView voView = listener;
                    if (voView != null) {
                        if (refresh) {
                            voView.refreshAoiVitalityList(success, list, hasNext);
                        } else {
                            voView.loadMoreAoiVitalityList(success, list, hasNext);
                        }
                    }
                    // Released after the view call, so a load-more triggered from inside that
                    // callback is still dropped.
                    requesting.set(false);
                });
    }

    public void loadMoreAoiVitalityList() {
        if (!requesting.getAndSet(true)) {
            fetchVitalityPage(nextPageNum, false);
        }
    }

    public void refreshAoiVitalityList() {
        if (!requesting.getAndSet(true)) {
            // Reset before the request, so a failed refresh still leaves the next load-more at
            // page 1.
            nextPageNum = 1;
            fetchVitalityPage(1, true);
        }
    }

    public void requestAoiUserVitality() {
        rx.Observable.fromCallable(() -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("aoiId", aoiId);
            return (AoiUserVitalityVO) ApiRequestProxy.acquireVO(new AoiUserVitalityApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    boolean success = false;
                    AoiUserVitalityBean bean = null;
                    if (BaseVO.isVOSuccess(vo)) {
                        bean = vo.getUserVitality();
                        success = true;
                    }
                    AoiVitalityView voView = listener;
                    if (voView != null) {
                        // On a failed response success is false and bean is null.
                        voView.requestUserVitality(success, bean);
                    }
                });
    }
}
