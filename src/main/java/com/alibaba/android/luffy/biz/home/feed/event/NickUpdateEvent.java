package com.alibaba.android.luffy.biz.home.feed.event;

/**
 * Stateless marker event, told apart from TribeAlarmEvent only by type.
 */
public class NickUpdateEvent {

    public NickUpdateEvent() {}
}
