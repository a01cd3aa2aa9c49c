package com.alibaba.android.luffy.biz.setting.presenter;

import android.content.Context;

import com.alibaba.android.rainbow_infrastructure.tools.CacheUtils;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Single;
import rx.a.b.a;
import rx.b_2;
import rx.d.c;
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
        Observable.a(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return CacheUtils.getTotalCacheSize(context);
            }
        }).d(c.e()).a(a.a()).g(new Action1<String>() {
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
        Single.a(new Single.OnSubscribe<Object>() {
            @Override
            public void call(b_2<? super Object> subscriber) {
                try {
                    CacheUtils.clearAllCache(context);
                    if (mView != null) mView.clearCache(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mView != null) mView.clearCache(false);
                }
            }
        }).b(c.e()).a();
    }
}
