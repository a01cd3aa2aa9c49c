package com.alibaba.mobileim.conversation.custommsg;

/**
 * The degrade strategy one app (by app key) applies to a custom message it cannot show.
 */
public class YWDegradeStrategyCommon {

    private String appKey;
    private int strategy;

    public YWDegradeStrategyCommon(String appKey, int strategy) {
        this.appKey = appKey;
        this.strategy = strategy;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getStrategy() {
        return strategy;
    }
}
