package com.alibaba.appmonitor.model;

import com.alibaba.mtl.appmonitor.model.MeasureSet;

/**
 * Metric for a module and monitor point with only a measure set
 * 
 */
public class SimpleMetric extends Metric {

    /**
     * Only a measure set is given. The fourth argument is null and the flag is false.
     */
    public SimpleMetric(String module, String monitorPoint, MeasureSet measureSet) {
        super(module, monitorPoint, measureSet, null, false);
    }
}
