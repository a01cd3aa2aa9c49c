package com.alibaba.mobileim.conversation;

/**
 * What a client that cannot show a message does with it: type 1 drops it, type 2 shows the
 * degrade text in its place.
 */
public class YWMessageDegradeInfo {

    private int degradeType;
    private String degradeMsg;

    public YWMessageDegradeInfo(int degradeType, String degradeMsg) {
        this.degradeType = degradeType;
        this.degradeMsg = degradeMsg;
    }

    public int getDegradeType() {
        return degradeType;
    }

    public String getDegradeMsg() {
        return degradeMsg;
    }
}
