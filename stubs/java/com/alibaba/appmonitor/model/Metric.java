// Stand-in for the AppMonitor SDK's Metric: a registered monitor point (module and point name, its
// measures and dimensions). Two metrics are equal when module and point are.
package com.alibaba.appmonitor.model;

import com.alibaba.appmonitor.pool.Poolable;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;

public class Metric implements Poolable {
    private String module;
    private String monitorPoint;
    private MeasureSet measureSet;
    private DimensionSet dimensionSet;
    private boolean isCommitDetail;

    public Metric() {
    }

    public Metric(String module, String monitorPoint, MeasureSet measureSet, DimensionSet dimensionSet,
                  boolean isCommitDetail) {
        this.module = module;
        this.monitorPoint = monitorPoint;
        this.measureSet = measureSet;
        this.dimensionSet = dimensionSet;
        this.isCommitDetail = isCommitDetail;
    }

    public String getModule() {
        return module;
    }

    public String getMonitorPoint() {
        return monitorPoint;
    }

    @Override
    public void clean() {
        module = null;
        monitorPoint = null;
        measureSet = null;
        dimensionSet = null;
        isCommitDetail = false;
    }

    /** Filled from the pool with (module, monitorPoint[, ...]). */
    @Override
    public void fill(Object... objects) {
        if (objects != null && objects.length > 1) {
            module = (String) objects[0];
            monitorPoint = (String) objects[1];
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Metric)) {
            return false;
        }
        Metric other = (Metric) o;
        return java.util.Objects.equals(module, other.module) && java.util.Objects.equals(monitorPoint, other.monitorPoint);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(module, monitorPoint);
    }
}
