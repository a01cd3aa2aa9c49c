/*
 * Receives the cache size, the clear result and the loaded user settings from
 * GeneralSettingPresenter.
 */
package com.alibaba.android.luffy.biz.setting.blacklist2;

public interface CacheAndUserSettingView {
    void getCacheSize(String size);
    void clearCache(boolean isEmpty);
    void onUserSettingLoaded(boolean isMsgRemind, boolean isOnlyWifi);
}
