/*
 * Callback through which the friend list presenter hands back the assembled tribe and friend
 * lists.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.ui;

public interface FriendListView {

    void requestFriendListComplete(FriendListData data);
}
