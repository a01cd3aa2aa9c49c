/*
 * Serves the general settings screen: it reads and clears the local cache through CacheUtils and
 * loads and saves two user settings on the server. The work runs on io threads, and view callbacks
 * are skipped when no view is set.
 */
package com.alibaba.android.luffy.biz.setting.blacklist2;

import android.content.Context;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.profile.UserSettingGetApi;
import com.alibaba.android.rainbow_data_remote.api.profile.UserSettingUpdateApi;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.model.profile.UserSettingGetVO;
import com.alibaba.android.rainbow_infrastructure.tools.CacheUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GeneralSettingPresenter implements CacheActions {
    /**
     * Set through setView; every callback checks it for null first.
     */
    private CacheAndUserSettingView view;
    @Override
    public void clearCache(final Context context) {
        // No observeOn is applied, so view.clearCache is called on the io thread that did the
        // clearing.
        Single.create(new Single.OnSubscribe<Object>() {
            @Override
            public void call(SingleSubscriber<? super Object> subscriber) {
                try {
                    CacheUtils.clearAllCache(context);
                    if (null != view) {
                        // The view gets true when clearAllCache returned normally and false when
                        // it threw.
                        view.clearCache(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != view) {
                        view.clearCache(false);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void requestCache(final Context context) {
        rx.Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The size comes back as a ready-made string and reaches the view on the main
                // thread.
                return CacheUtils.getTotalCacheSize(context);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String size) {
                        if (null != view) {
                            view.getCacheSize(size);
                        }
                    }
                });
    }

    public void requestUserSetting() {
        rx.Observable.fromCallable(() -> (UserSettingGetVO) ApiRequestProxy.acquireVO(new UserSettingGetApi(), null, null))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(userSettingGetVO -> {
            // The view is told only when the VO is present and both mtop and biz succeeded;
            // otherwise nothing happens.
            if (userSettingGetVO != null && userSettingGetVO.isMtopSuccess() && userSettingGetVO.isBizSuccess()) {
                if (view != null) {
                    view.onUserSettingLoaded(userSettingGetVO.isMsgRemind(), userSettingGetVO.isOnlyWifiAutoplay());
                }
            }
        });
    }

    public void setView(CacheAndUserSettingView view) {
        this.view = view;
    }

    public void updateUserSetting(boolean getNotification, boolean onlyWifi) {
        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            // Flags are sent as "Y" or "N": updateUserSetting(true, false) sends isMsgRemind=Y and
            // onlyWifiAutoplay=N.
            params.put("isMsgRemind", getNotification ? "Y" : "N");
            params.put("onlyWifiAutoplay", onlyWifi ? "Y" : "N");
            // The response is not used, so the view is never told whether saving worked.
            return (NoDataVO) ApiRequestProxy.acquireVO(new UserSettingUpdateApi(), params, null);
        })
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(noDataVO -> {

        });
    }
}
