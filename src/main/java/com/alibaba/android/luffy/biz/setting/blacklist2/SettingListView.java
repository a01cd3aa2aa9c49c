/*
 * Callbacks for loaded setting lists; each passes a BlackListIndexer holding the sorted users and
 * their first-letter index.
 */
package com.alibaba.android.luffy.biz.setting.blacklist2;

import com.alibaba.android.luffy.biz.setting.blacklist.BlackListIndexer;

public interface SettingListView {
    /**
     * 加载黑名单
     */
    void loadBlackList(BlackListIndexer indexer);

    /**
     * 加载屏蔽列表
     */
    void loadUninterestingList(BlackListIndexer indexer);

    /**
     * 加载蒙版待开启列表
     */
    void loadMaskOffList(BlackListIndexer indexer);

    /**
     * 加载已屏蔽用户列表
     */
    void loadSheildList(BlackListIndexer indexer);
}
