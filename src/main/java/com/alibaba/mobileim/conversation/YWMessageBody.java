package com.alibaba.mobileim.conversation;

/**
 * The body of a message: its content, the summary shown in lists, and extra data.
 */
public class YWMessageBody {

    private String content;
    private String summary;
    private Object extraData;
    private boolean mergedForwardMsg;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    /** Whether the body carries several forwarded messages merged into one. */
    public boolean isMergedForwardMsg() {
        return mergedForwardMsg;
    }
}
