/*
 * The two list requests a settings presenter can start.
 */
package com.alibaba.android.luffy.biz.setting.blacklist2;

public interface SettingListRequester {
    void requestBlackList();
    void requestMaskOffList();
}
