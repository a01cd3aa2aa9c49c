// Stand-in for the AppMonitor SDK's MetricManager: the monitor points registered with AppMonitor.
package com.alibaba.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

public class MetricManager {
    private static final MetricManager INSTANCE = new MetricManager();
    private final List<Metric> metrics = new ArrayList<>();

    public static MetricManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addMetric(Metric metric) {
        metrics.remove(metric);
        metrics.add(metric);
    }

    public synchronized Metric getMetric(String module, String monitorPoint) {
        for (Metric metric : metrics) {
            if (metric.getModule().equals(module) && metric.getMonitorPoint().equals(monitorPoint)) {
                return metric;
            }
        }
        return null;
    }
}
