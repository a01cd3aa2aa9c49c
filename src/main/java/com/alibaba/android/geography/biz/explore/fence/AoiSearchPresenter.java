/*
 * Searches AOIs by keyword off the main thread and hands the result to an AoiSearchView on the
 * main thread. Each call to requestSearchAoiInfo first cancels the previous search through
 * unsubscribed, so only the latest keyword's result reaches the view. The view is fixed at
 * construction.
 */
package com.alibaba.android.geography.biz.explore.fence;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.SearchAoiInfoApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.SearchAoiInfoVO;
import com.alibaba.android.rainbow_data_remote.model.bean.SearchAoiInfoBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 地理-地图-搜索aoi 接口
 */
public class AoiSearchPresenter {


    private AoiSearchView listener;
    private Subscription subscription;

    public interface AoiSearchView {

        void onSearchAoiInfoResult(boolean statue, List<SearchAoiInfoBean> aoiInfos);
    }

    public AoiSearchPresenter(AoiSearchView listener) {
        this.listener = listener;
    }

    /**
     * The request runs on the io scheduler. A new keyword replaces any pending search, because the
     * old subscription is dropped before the new one is stored.
     */
    public void requestSearchAoiInfo(String keyword){
        unsubscribed();
        subscription = Observable.fromCallable(() -> {
            Map<String, String> param = new HashMap<>();
            param.put("keyword", keyword);
            return (SearchAoiInfoVO) ApiRequestProxy.acquireVO(new SearchAoiInfoApi(), param, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchAoiInfoVO -> {
                    // The list is passed only on success; on failure the view gets false and null.
                    boolean statue = BaseVO.isVOSuccess(searchAoiInfoVO);

                    if (listener != null) {
                        listener.onSearchAoiInfoResult(statue, statue ? searchAoiInfoVO.getAoiInfoList() : null);
                    }
                });

    }

    /**
     * Lets the owner stop a pending search so a late response is not delivered. It does nothing
     * when no request was made or the last one already finished.
     */
    public void unsubscribed() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
