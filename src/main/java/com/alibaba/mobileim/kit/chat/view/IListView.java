package com.alibaba.mobileim.kit.chat.view;

/**
 * The message list of the chat screen as the presenter drives it: loading states, the cloud
 * (roaming) loader and scrolling.
 */
public interface IListView {

    void onLoadMsg();

    void onloadMoreMsg();

    void finishLoadMsg();

    void showCloudView();

    void hideCloudView();

    void scollListToPosition(int position);

    void setListToPosition(int position);

    void setListAutoScroll(boolean autoScroll);

    void onInvisibleItemComing();
}
