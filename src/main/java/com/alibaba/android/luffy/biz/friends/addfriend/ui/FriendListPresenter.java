/*
 * Contract by which a friend list screen asks for its data.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.ui;

public interface FriendListPresenter {
    void requestFriendList();
}
