package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendItem;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;

import java.util.List;

/**
 * Told of the server's contact notices: friend requests and answers, recommended friends and
 * contact group changes.
 */
public interface IContactCallback {

    void onContactOperate(byte code, String senderId, String senderName, String senderSummary, boolean isDingDong);

    void onRecommendFriend(List<FriendRecommendItem> items, boolean isDingDong);

    void onGroupInfoChanged(int appkeyId, List<UserChggroup> list, long sequence);
}
