/*
 * Callbacks the presenter uses to hand loaded friend lists, and a friend/stranger split of uids,
 * back to the screen.
 */
package com.alibaba.android.luffy.biz.sendedit.presenter;

import com.alibaba.android.luffy.biz.sendedit.bean.SendEditContent;

import java.util.List;

/**
 * presenter与view交互方式
 */
public interface ISendEditView {
    void requestContantComplete(SendEditContent content);

    /**
     * 筛选出好友与陌生人的uid集合
     * @param friend
     * @param stranger
     */
    void requestFriendRelation(List<Long> friend, List<Long> stranger);
}
