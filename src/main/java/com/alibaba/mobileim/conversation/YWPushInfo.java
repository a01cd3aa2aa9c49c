package com.alibaba.mobileim.conversation;

/**
 * How a message is pushed to an offline receiver: whether to push (1) or not (0), the push
 * title, the sound and a custom content handed to the receiving app.
 */
public class YWPushInfo {

    private int needPush;
    private String pushTitle;
    private String pushSound;
    private String pushCustomContent;

    public YWPushInfo(int needPush, String pushTitle, String pushSound, String pushCustomContent) {
        this.needPush = needPush;
        this.pushTitle = pushTitle;
        this.pushSound = pushSound;
        this.pushCustomContent = pushCustomContent;
    }

    public int getNeedPush() {
        return needPush;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushSound() {
        return pushSound;
    }

    public String getPushCustomContent() {
        return pushCustomContent;
    }
}
