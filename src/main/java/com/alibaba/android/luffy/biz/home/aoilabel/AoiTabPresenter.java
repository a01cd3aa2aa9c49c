package com.alibaba.android.luffy.biz.home.aoilabel;

/**
 * Requests behind the AOI tab; results go to AoiTabView until cancel is called.
 */
public interface AoiTabPresenter {
    /**
     * 请求AOI tab 用户足迹
     */
    void getAoiTabFootPrint(long timestamp);

    /**
     * 请求AOI tab 首页数据
     */
    void getAoiTabIndex();

    /**
     * 更新AOI tab 首页数据
     */
    void updateAoiTabIndex(String aoiIdAndNameList);

    /**
     * 取消请求
     */
    void cancel();
}
