package com.alibaba.android.luffy.biz.chat;

/**
 * Immutable value object carrying one sender uid, set in the constructor and read through
 * getSenderUid.
 */
public class UpdateFriendshipEvent {
    private final String senderUid;

    public UpdateFriendshipEvent(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getSenderUid() {
        return senderUid;
    }
}
