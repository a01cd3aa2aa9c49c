package com.alibaba.android.luffy.biz.setting.presenter;

import android.content.Context;

/**
 * Description: 前端页面控制器
 */
public interface ISettingPresenter {

    /**
     * 拉取缓存
     *
     * @param context 上下文
     */
    void requestCache(Context context);

    /**
     * 清除缓存
     *
     * @param context 上下文
     */
    void clearCache(Context context);
}
