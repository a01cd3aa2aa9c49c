/*
 * Marker event with no state. Its explicit empty constructor adds no behaviour.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class TribeAlarmEvent {

    public TribeAlarmEvent() {}
}
