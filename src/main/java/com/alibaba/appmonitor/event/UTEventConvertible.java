package com.alibaba.appmonitor.event;

import com.alibaba.appmonitor.pool.Poolable;

/**
 * Interface for the event object which can be converted as UTLogEvent
 * 
 */
public interface UTEventConvertible extends Poolable {

    /**
     * Dump event object data to UTLogEvent object
     * 
     * @return UTLogEvent object
     */
    UTLogEvent dumpToUTEvent();
}
