package com.alibaba.mobileim.gingko.model.settings;

/**
 * The account's settings for one peer: how its messages are received (the receive flag).
 */
public class YWPeerSettingsModel {

    private final int flag;

    public YWPeerSettingsModel(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
