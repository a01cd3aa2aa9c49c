package com.alibaba.android.luffy.biz.setting.presenter;

import com.alibaba.android.luffy.biz.setting.model.BlackListContent;

/**
 * Description: 前端页面显示
 */
public interface IBlackListView {
    /**
     * 加载黑名单
     *
     * @param content 数据对象
     */
    void loadBlackList(BlackListContent content);
}
