/*
 * Event exposing an int type and an int visibility value through getters, with a DEFAULT constant
 * of 0.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class GuideStateChangeEvent {
    public final static int DEFAULT = 0;

    private int visible;

    private int type;

    public GuideStateChangeEvent(int type, int visible) {
    }

    public int getType() {
        return type;
    }

    public int getVisiable() {
        return visible;
    }
}
