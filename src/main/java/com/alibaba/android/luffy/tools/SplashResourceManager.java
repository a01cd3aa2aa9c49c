package com.alibaba.android.luffy.tools;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.api.resource.SplashResourceApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.SplashResourceBean;
import com.alibaba.android.rainbow_data_remote.model.resource.SplashResourceVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;

import java.util.Calendar;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The splash screen's resource: fetched from the server and kept in the preferences, with a count
 * of how often it was shown today. A resource may be shown showTimes times a day.
 */
public class SplashResourceManager {
    private static final String TAG = "SplashResourceManager";
    private static final String KEY_SPLASH_RESOURCE = "key_splash_resource";
    private static final String KEY_SPLASH_SHOW_TIMES = "key_splash_show_times";
    private static final String KEY_SPLASH_SHOW_TIMESTAMP = "key_splash_show_timestamp";

    private static SplashResourceManager instance;

    private SplashResourceManager() {
    }

    public static synchronized SplashResourceManager getInstance() {
        if (instance == null) {
            instance = new SplashResourceManager();
        }
        return instance;
    }

    /**
     * Fetches the current splash resource in the background and keeps it; a failed fetch keeps the
     * old one, an answer without a resource removes it.
     */
    public void getSplashResource() {
        Observable.fromCallable(new Callable<SplashResourceVO>() {
            @Override
            public SplashResourceVO call() throws Exception {
                return ApiRequestProxy.acquireVO(new SplashResourceApi(), null, null);
            }
        }).subscribeOn(Schedulers.io()).subscribe(vo -> {
            if (!BaseVO.isVOSuccess(vo)) {
                return;
            }
            SplashResourceBean bean = vo.getSplashResource();
            PreferenceUtils.getInstance().putString(KEY_SPLASH_RESOURCE, bean == null ? "" : JSON.toJSONString(bean));
        }, throwable -> LogUtils.e(TAG, "getSplashResource " + throwable));
    }

    public SplashResourceBean getSplashResourceCache() {
        String json = PreferenceUtils.getInstance().getString(KEY_SPLASH_RESOURCE, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, SplashResourceBean.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "getSplashResourceCache " + e);
            return null;
        }
    }

    /**
     * True while the cached resource has shows left today.
     */
    public boolean isSplashHasShowTimes() {
        SplashResourceBean bean = getSplashResourceCache();
        return bean != null && PreferenceUtils.getInstance().getInt(KEY_SPLASH_SHOW_TIMES, 0) < bean.getShowTimes();
    }

    public void saveSplashShowTimes() {
        PreferenceUtils.getInstance().putInt(KEY_SPLASH_SHOW_TIMES,
                PreferenceUtils.getInstance().getInt(KEY_SPLASH_SHOW_TIMES, 0) + 1);
    }

    public void saveSplashShowTimestamp(long timestamp) {
        PreferenceUtils.getInstance().putLong(KEY_SPLASH_SHOW_TIMESTAMP, timestamp);
    }

    /**
     * Starts the count of shows anew when the last show was on another day than now.
     */
    public void resetSplashShowTimes(long now) {
        long last = PreferenceUtils.getInstance().getLong(KEY_SPLASH_SHOW_TIMESTAMP, 0);
        if (!sameDay(last, now)) {
            PreferenceUtils.getInstance().putInt(KEY_SPLASH_SHOW_TIMES, 0);
        }
    }

    private static boolean sameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
