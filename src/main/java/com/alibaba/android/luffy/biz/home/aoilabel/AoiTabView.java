package com.alibaba.android.luffy.biz.home.aoilabel;

import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;

import java.util.List;

/**
 * Callbacks arrive on the main thread. Failed fetches are never reported; only the update result
 * carries a success flag.
 */
public interface AoiTabView {
    /**
     * 展示AOI Tab足迹
     */
    void showAoiTabFootPrint(List<AoiIndexBean> result);

    /**
     * 展示AOI Tab首页
     */
    void showAoiTabIndex(List<AoiIndexBean> result);

    /**
     * 更新AOI Tab首页
     * @param done  true为成功
     */
    void onUpdateAoiTabIndex(boolean done, String aoiIdAndNameList);
}
