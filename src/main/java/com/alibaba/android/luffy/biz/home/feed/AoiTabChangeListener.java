package com.alibaba.android.luffy.biz.home.feed;

/**
 * @Description aoi tab切换事件通知
 */
public interface AoiTabChangeListener {

    /**
     * 页面被切换时会执行通知
     *
     * @param position 切换后当前页面的位置
     */
    void onAoiTabChange(int position);

}
