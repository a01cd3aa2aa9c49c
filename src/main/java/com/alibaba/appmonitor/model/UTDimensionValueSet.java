package com.alibaba.appmonitor.model;

import com.alibaba.analytics.core.model.LogField;
import com.alibaba.analytics.sysprop.TextHelper;
import com.alibaba.appmonitor.pool.ObjectPool;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UTDimensionValueSet extends DimensionValueSet {
    private static final Set<LogField> UT_LOG_FIELDS = new HashSet<LogField>() {
        private static final long serialVersionUID = 1L;

        {
            add(LogField.PAGE);
            add(LogField.ARG1);
            add(LogField.ARG2);
            add(LogField.ARG3);
            add(LogField.ARGS);
        }
    };

    /**
     * Create an {@link UTDimensionValueSet} object for the log map.
     * 
     * @param logMap the log map
     * @return the pooled value set
     */
    public static UTDimensionValueSet create(Map<String, String> logMap) {
        // logMap is passed to the pool as the fill argument for the polled set.
        return ObjectPool.getInstance().poll(UTDimensionValueSet.class, logMap);
    }

    @Override
    public void clean() {
        super.clean();
    }

    @Override
    public void fill(Object... objects) {
        super.fill(objects);
    }

    /**
     * Get event ID
     *
     * @return event ID, 0 when missing or not a number
     */
    public Integer getEventId() {
        // Gives 0 when the map is null, the key is absent or the text is not a number. "2101"
        // gives 2101 and "abc" gives 0. It never returns null.
        int ret = 0;
        if (null != map) {
            String tmp = map.get(LogField.EVENTID.toString());
            if (tmp != null) {
                try {
                    ret = TextHelper.parseInteger(tmp);
                } catch (NumberFormatException e) {
                    ret = 0;
                }
            }
        }
        return ret;
    }
}
