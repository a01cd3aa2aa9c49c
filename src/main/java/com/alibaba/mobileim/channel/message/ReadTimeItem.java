/*
 * Holds read-state data for one contact or tribe: the contact id (empty string by default), an int
 * timestamp, a message count, the last message's time and item, and a tribe flag. Each field has
 * only a plain getter and setter, with no checks or conversion between them.
 */
package com.alibaba.mobileim.channel.message;

public class ReadTimeItem implements IReadedNotify {

    private String mContact = "";
    /**
     * Kept as an int while mLastMsgTime is a long; no conversion between the two is done here.
     */
    private int mTimeStamp;
    private int mMsgCount;
    private long mLastMsgTime;
    private MessageItem mLastMsgItem;
    private boolean mIsTribe;

    public String getContact() {
        return mContact;
    }

    public void setContact(String contact) {
        mContact = contact;
    }

    public int getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        mTimeStamp = timeStamp;
    }

    public int getMsgCount() {
        return mMsgCount;
    }

    public void setMsgCount(int msgCount) {
        mMsgCount = msgCount;
    }

    public long getLastMsgTime() {
        return mLastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.mLastMsgTime = lastMsgTime;
    }

    public MessageItem getLastMsgItem() {
        return mLastMsgItem;
    };

    public void setLastMsgItem(MessageItem lastMsgItem) {
        mLastMsgItem = lastMsgItem;
    }

    public boolean isTribe() {
        return mIsTribe;
    }

    public void setIsTribe(boolean isTribe) {
        this.mIsTribe = isTribe;
    }

}
