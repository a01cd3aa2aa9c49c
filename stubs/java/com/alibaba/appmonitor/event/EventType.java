// Stand-in for the AppMonitor SDK's EventType: the UT event id each kind of monitor event is sent
// under.
package com.alibaba.appmonitor.event;

public enum EventType {
    STAT(65503);

    private final int eventId;

    EventType(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }
}
