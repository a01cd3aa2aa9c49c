// Stand-in for the AppMonitor SDK's AppMonitor: monitor points are registered with the SDK's
// MetricManager and their commits written to Android's log; nothing is sent to the monitoring
// server.
package com.alibaba.mtl.appmonitor;

import android.util.Log;

import com.alibaba.appmonitor.model.Metric;
import com.alibaba.appmonitor.model.MetricManager;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Stat.begin stores the current time under the key "module/monitorPoint/measureName", and Stat.end
 * removes that key and logs the milliseconds elapsed instead of committing them. An end with no
 * matching begin logs nothing, and a second begin before end replaces the first start time.
 */
public class AppMonitor {
    private static final String TAG = "AppMonitor";
    private static final Map<String, Long> BEGUN = new HashMap<>();

    public static void register(String module, String monitorPoint, MeasureSet measures) {
        register(module, monitorPoint, measures, null);
    }

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions) {
        MetricManager.getInstance().addMetric(new Metric(module, monitorPoint, measures, dimensions, false));
    }

    public static void register(String module, String monitorPoint, String[] measures, String[] dimensions,
                                boolean isCommitDetail) {
        MeasureSet measureSet = MeasureSet.create();
        if (measures != null) {
            for (String measure : measures) {
                measureSet.addMeasure(measure);
            }
        }
        DimensionSet dimensionSet = DimensionSet.create();
        if (dimensions != null) {
            for (String dimension : dimensions) {
                dimensionSet.addDimension(dimension);
            }
        }
        MetricManager.getInstance().addMetric(new Metric(module, monitorPoint, measureSet, dimensionSet, isCommitDetail));
    }

    public static class Stat {
        public static void begin(String module, String monitorPoint, String measureName) {
            synchronized (AppMonitor.class) {
                BEGUN.put(module + "/" + monitorPoint + "/" + measureName, System.currentTimeMillis());
            }
        }

        public static void end(String module, String monitorPoint, String measureName) {
            Long start;
            synchronized (AppMonitor.class) {
                start = BEGUN.remove(module + "/" + monitorPoint + "/" + measureName);
            }
            if (start != null) {
                Log.d(TAG, module + "/" + monitorPoint + " " + measureName + "=" + (System.currentTimeMillis() - start));
            }
        }

        public static void commit(String module, String monitorPoint, DimensionValueSet dimensions, MeasureValueSet measures) {
            Log.d(TAG, module + "/" + monitorPoint + " " + (dimensions == null ? null : dimensions.getMap())
                    + " " + (measures == null ? null : measures.getMap()));
        }
    }

    public static class Counter {
        public static void commit(String module, String monitorPoint, String arg, double value) {
            Log.d(TAG, module + "/" + monitorPoint + " count " + arg + "=" + value);
        }
    }

    public static class Alarm {
        public static void commitSuccess(String module, String monitorPoint, String arg) {
            Log.d(TAG, module + "/" + monitorPoint + " success " + arg);
        }

        public static void commitFail(String module, String monitorPoint, String arg, String errorCode, String errorMsg) {
            Log.d(TAG, module + "/" + monitorPoint + " fail " + arg + " " + errorCode + " " + errorMsg);
        }
    }
}
