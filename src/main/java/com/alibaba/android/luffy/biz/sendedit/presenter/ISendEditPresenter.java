package com.alibaba.android.luffy.biz.sendedit.presenter;

import java.util.List;

/**
 * 调用更新的接口
 */
public interface ISendEditPresenter {
    /**
     * 请求内容 耗时操作
     */
    void requestContant();

    /**
     * 请求个人关系链接口
     * @param uids
     */
    void requestUserRelationship(List<Long> uids);
}
