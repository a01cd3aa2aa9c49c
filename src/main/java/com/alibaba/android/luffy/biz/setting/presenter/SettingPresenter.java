/*
 * Computes the total cache size and clears all cache through CacheUtils on an IO thread, then
 * delivers each result on the main thread to the view. The two operations are independent of each
 * other. The view is optional: when it is null, results are dropped.
 */
package com.alibaba.android.luffy.biz.setting.presenter;

import android.content.Context;

import com.alibaba.android.rainbow_infrastructure.tools.CacheUtils;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

/**
 * Description: 设置的前端控制器
 */
public class SettingPresenter implements ISettingPresenter {
    private ISettingView mView;

    public SettingPresenter() {
    }

    public void setView(ISettingView view) {
        this.mView = view;
    }

    @Override
    public void requestCache(final Context context) {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The size string is passed through to the view exactly as CacheUtils formats it.
                return CacheUtils.getTotalCacheSize(context);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                if (mView != null) {
                    mView.getCacheSize(s);
                }
            }
        });

    }

    @Override
    public void clearCache(final Context context) {
        // A Single emits exactly one outcome. Exceptions from clearAllCache are caught and
        // reported as success(false) rather than as an error, so this subscriber, which has no
        // error handler, still gets a result.
        Single.create(new Single.OnSubscribe<Object>() {
            @Override
            public void call(SingleSubscriber<? super Object> subscriber) {
                try {
                    CacheUtils.clearAllCache(context);
                    subscriber.onSuccess(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onSuccess(false);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object result) {
                // onSuccess is only ever given a Boolean above, so this cast holds.
                if (mView != null) mView.clearCache((Boolean) result);
            }
        });
    }
}
