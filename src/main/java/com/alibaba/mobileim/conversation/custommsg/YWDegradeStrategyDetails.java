package com.alibaba.mobileim.conversation.custommsg;

/**
 * The degrade strategy and alternative text one app (by app key) uses for a custom message it
 * cannot show.
 */
public class YWDegradeStrategyDetails {

    private String appKey;
    private String alternative;
    private int strategy;

    public YWDegradeStrategyDetails(String appKey, String alternative, int strategy) {
        this.appKey = appKey;
        this.alternative = alternative;
        this.strategy = strategy;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAlternative() {
        return alternative;
    }

    public int getStrategy() {
        return strategy;
    }
}
