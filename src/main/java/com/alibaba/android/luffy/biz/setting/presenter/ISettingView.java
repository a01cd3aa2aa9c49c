package com.alibaba.android.luffy.biz.setting.presenter;

/**
 * Description: 前端页面显示
 */
public interface ISettingView {
    /**
     * 获取缓存大小
     * @param cacheSize 以兆为单位的缓存大小
     */
    void getCacheSize(String cacheSize);

    /**
     * 清除缓存
     *
     * @param clearSuccess 是否清除成功
     */
    void clearCache(boolean clearSuccess);
}
