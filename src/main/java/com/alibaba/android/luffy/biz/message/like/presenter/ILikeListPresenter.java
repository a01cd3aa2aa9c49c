/*
 * Contract for refreshing, paging and cancelling a like-message list.
 */
package com.alibaba.android.luffy.biz.message.like.presenter;

public interface ILikeListPresenter {

    public void refreshLikeList();

    public void loadMoreLikeList();

    public void cancel();
}
