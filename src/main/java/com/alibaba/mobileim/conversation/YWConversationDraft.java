package com.alibaba.mobileim.conversation;

/**
 * The unsent text of a conversation's input box and when it was saved.
 */
public class YWConversationDraft {

    private String content;
    private long time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        this.time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }
}
