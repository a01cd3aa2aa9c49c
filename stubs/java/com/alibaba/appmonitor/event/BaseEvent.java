// Stand-in for the AppMonitor SDK's BaseEvent: an event of one monitor point. Filled from the pool
// with (eventId, module, monitorPoint[, arg]).
package com.alibaba.appmonitor.event;

import com.alibaba.appmonitor.pool.Poolable;

public abstract class BaseEvent implements Poolable {
    public int eventId;
    public String module;
    public String monitorPoint;
    public String arg;

    @Override
    public void clean() {
        eventId = 0;
        module = null;
        monitorPoint = null;
        arg = null;
    }

    @Override
    public void fill(Object... objects) {
        if (objects == null) {
            return;
        }
        if (objects.length > 0 && objects[0] != null) {
            eventId = (Integer) objects[0];
        }
        if (objects.length > 1) {
            module = (String) objects[1];
        }
        if (objects.length > 2) {
            monitorPoint = (String) objects[2];
        }
        if (objects.length > 3) {
            arg = (String) objects[3];
        }
    }
}
