package com.alibaba.mobileim.kit.selfhelpmenu;

/**
 * Told when adding a goods item to, or removing it from, the favourites has finished.
 */
public interface GoodsCollectStateChangeCallback {

    void onCollectStateChange(int position, boolean isAdd, boolean isSuccess);
}
