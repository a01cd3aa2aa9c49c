package com.alibaba.mobileim.gingko.model.settings;

/**
 * The account's settings for one tribe: how its messages are received (the receive flag; 2
 * counts them as unread).
 */
public class YWTribeSettingsModel {

    private final int flag;

    public YWTribeSettingsModel(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
