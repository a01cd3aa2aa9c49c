package com.alibaba.appmonitor.event;

import com.alibaba.appmonitor.pool.Poolable;

import java.util.HashMap;
import java.util.Map;

/**
 * UT log event object. This object consist of complete UT log information<br>
 * Notice: This object is mutable, don't use it directly.
 *
 */
public class UTLogEvent implements Poolable {
    /**
     * event page string
     */
    public String page;
    /**
     * event id
     */
    public int eventId;
    /**
     * event arg1
     */
    public String arg1;
    /**
     * event arg2
     */
    public String arg2;
    /**
     * event arg3
     */
    public String arg3;
    /**
     * extra event arguments
     */
    public Map<String, String> args;

    @Override
    public void clean() {
        this.page = null;
        this.eventId = 0;
        this.arg1 = null;
        this.arg2 = null;
        this.arg3 = null;
        if (args != null) {
            this.args.clear();
        }
    }

    @Override
    public void fill(Object... objects) {
        if (args == null) {
            args = new HashMap<String, String>();
        }
    }
}
