package com.alibaba.android.luffy.biz.chat;

/**
 * The uid is fixed at construction and never changes.
 */
public class SenderUidHolder {
    private final String senderUid;

    public SenderUidHolder(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getSenderUid() {

        return senderUid;
    }
}
