package com.alibaba.android.luffy.biz.home.feed.event;

/**
 * Immutable event payload holding one int; the no-arg form holds 0.
 */
public class IntHolder {
    private final int value;

    public IntHolder() {
        this(0);
    }

    public IntHolder(int value) {
        this.value = value;
    }
}
