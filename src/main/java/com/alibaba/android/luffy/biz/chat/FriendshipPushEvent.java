/*
 * Immutable event carrying a sender uid string, fixed at construction and read back through
 * getSenderUid.
 */
package com.alibaba.android.luffy.biz.chat;

public class FriendshipPushEvent {
    private final String senderUid;

    public FriendshipPushEvent(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getSenderUid() {

        return senderUid;
    }
}
