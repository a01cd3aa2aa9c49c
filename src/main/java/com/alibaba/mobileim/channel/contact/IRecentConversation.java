package com.alibaba.mobileim.channel.contact;

/**
 * One recent conversation as the server lists it: the contact's long id, whether it is a tribe,
 * deleted or on top (and since when), the time of its latest message (seconds), the read time
 * stamp and the unread count.
 */
public interface IRecentConversation {

    String getLongContactId();

    boolean isTribe();

    boolean isDeleted();

    boolean isTop();

    long getSetTopTime();

    int getLatestMsgTime();

    long getUnreadTimeStamp();

    int getUnreadCount();
}
