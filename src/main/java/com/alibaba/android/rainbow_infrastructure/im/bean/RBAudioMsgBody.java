/*
 * Audio message body that keeps its text in content2 by overriding both content accessors. The
 * inherited content field is bypassed, so getContent gives null, not the base's empty string,
 * until it is set.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

public class RBAudioMsgBody extends RBMessageBody {
    private String content2;
    private int playTime;
    private int fileSize;

    @Override
    public String getContent() {
        return this.content2;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public int getPlayTime() {
        return this.playTime;
    }

    @Override
    public void setContent(String content2) {
        this.content2 = content2;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
}
