package com.alibaba.mobileim.conversation.custommsg;

/**
 * How a custom message is shown by a client that cannot show it: the degrade info carried with
 * the message.
 */
public class YWDegradeStrategy {

    private String degradeInfo;

    /** Takes the degrade info packed in the message; returns this strategy. */
    public YWDegradeStrategy init(String degradeInfo) {
        this.degradeInfo = degradeInfo;
        return this;
    }

    public String getDegradeInfo() {
        return degradeInfo;
    }
}
