/*
 * Immutable event carrying one int value, which is 0 when the event is built with the no-argument
 * constructor.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class AoiChangedEvent {
    private final int value;

    public AoiChangedEvent() {
        this(0);
    }

    public AoiChangedEvent(int value) {
        this.value = value;
    }
}
