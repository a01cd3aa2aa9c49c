/*
 * Abstract monitoring sink whose five methods all default to doing nothing, so a subclass
 * overrides only the calls it supports. Every method takes a module name first, then a metric
 * name.
 */
package com.selrovel.protocol.statistics;

import java.util.List;
import java.util.Map;

public abstract class IMonitorProvider {
    public void register(String module, String metricName, List<String> dimensionSet,
                         List<String> measureSet) {

    }

    public void commitState(String module, String metricName, Map<String, String> dimensionValueSet,
                            Map<String, Double> measureValueSet) {

    }

    /**
     * errorPoint may be null because StatisticsTools' three-argument commitFail passes null for
     * it.
     */
    public void commitFail(String module, String metricName, String errorPoint, String errorCode, String errorMsg) {

    }


    /** 
    * 需要+1的统计如成功或者失败数可以调用此api
     */
    public void commitCount(String module, String metricName, String errorCode, double step) {

    }

    public void commitSuccess(String module, String metricName, String errorCode) {

    }
}
