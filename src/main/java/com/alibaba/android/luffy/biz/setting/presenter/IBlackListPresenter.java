package com.alibaba.android.luffy.biz.setting.presenter;

/**
 * Description: 前端控制
 */
public interface IBlackListPresenter {
    /**
     * 拉取黑名单
     */
    void requestBlackList();
}
