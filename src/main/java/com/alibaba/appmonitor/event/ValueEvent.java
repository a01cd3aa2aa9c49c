/*
 * Carries one numeric monitor value and dumps it into a pooled UTLogEvent, with a flag in arg2
 * telling whether setValue was called and the value in arg3.
 */
package com.alibaba.appmonitor.event;

import com.alibaba.appmonitor.pool.ObjectPool;

public class ValueEvent extends BaseEvent implements UTEventConvertible {

    private int valueSet;

    private double value;

    @Override
    public void clean() {
        super.clean();
        this.valueSet = 0;
        this.value = 0;
    }

    @Override
    public UTLogEvent dumpToUTEvent() {
        UTLogEvent event = ObjectPool.getInstance().poll(UTLogEvent.class);

        event.page = this.module;
        event.eventId = this.eventId;
        event.arg1 = this.monitorPoint;
        // The flag separates an unset value from a real zero: after setValue(0.0) arg2 is "1" and
        // arg3 is "0.0", while after clean they are "0" and "0.0".
        event.arg2 = String.valueOf(this.valueSet);
        event.arg3 = String.valueOf(this.value);
        if (null != this.arg) {
            event.args.put("arg", this.arg);
        }
        return event;
    }

    public double getValue() {
        return this.value;
    }

    public void setValue(double value) {
        this.valueSet = 1;
        this.value = value;
    }

}
