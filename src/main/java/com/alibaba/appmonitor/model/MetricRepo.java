package com.alibaba.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Metric repository<br>
 * Notice: Not thread safe repository
 * 
 */
public class MetricRepo {

    private static final int DEFAULT_CAPACITY = 3;

    /**
     * Created lazily by the first getRepo() call with no locking, in line with the class note.
     */
    private static MetricRepo instance;

    public List<Metric> metrics;

    private MetricRepo(int capacity) {
        this.metrics = new ArrayList<Metric>(capacity);
    }

    public static MetricRepo getRepo() {
        if (instance == null) {
            instance = new MetricRepo(DEFAULT_CAPACITY);
        }
        return instance;
    }

    /**
     * Create a new repository
     * 
     * @param capacity initial capacity of internal metrics list
     * @return MetricRepo
     */
    public static MetricRepo getRepo(int capacity) {
        // Each call builds a separate repository and does not touch the shared instance.
        return new MetricRepo(capacity);
    }

    public void add(Metric metric) {
        // Skips metrics already present, as judged by Metric.equals.
        if (!this.metrics.contains(metric)) {
            this.metrics.add(metric);
        }
    }

    /**
     * Get the Metric which matches the module and monitor point, looking it up in the
     * MetricManager when it is not cached yet
     * 
     * @param module unique monitor module
     * @param monitorPoint unique monitor point
     * @return the matching Metric, else null will return
     */
    public Metric getMetric(String module, String monitorPoint) {
        Metric metric = null;
        boolean getByIterator = false;
        // A null module or point returns null without asking MetricManager.
        if (null != module && null != monitorPoint) {
            if (null != this.metrics) {
                int size = this.metrics.size();
                for (int index = 0; index < size; index++) {
                    Metric candidate = this.metrics.get(index);
                    if (candidate != null && candidate.getModule().equals(module)
                            && candidate.getMonitorPoint().equals(monitorPoint)) {
                        metric = candidate;
                        getByIterator = true;
                        break;
                    }
                }
                // A miss falls through to MetricManager. A metric found there is cached in this
                // list so later lookups find it by the loop.
                if (!getByIterator) {
                    metric = MetricManager.getInstance().getMetric(module, monitorPoint);
                    if (null != metric) {
                        this.metrics.add(metric);
                    }
                }
            }

        }

        return metric;
    }

    public boolean remove(Metric metric) {
        boolean removeResult = true;
        // Returns true when the metric was absent, so true does not prove anything was removed.
        if (this.metrics.contains(metric)) {
            removeResult = this.metrics.remove(metric);
        }

        return removeResult;
    }
}
