/*
 * Times named stages for one module's monitoring point and reports each recorded duration as a
 * measure. Call startStage and then endStage for each stage, and call report once they are done.
 * Only one stage is open at a time.
 */
package com.alibaba.aliflutter.monitor;

import android.text.TextUtils;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.HashMap;
import java.util.Map;

public class StageMonitor {
    private Map<String, Long> stageDurations = new HashMap<>();
    private String monitorPoint;
    private String module;
    private String stageName;
    private long stageStartTime;

    public StageMonitor(String moduleName, String point) {
        module = moduleName;
        monitorPoint = point;
    }

    /**
     * An empty name is ignored; starting a new stage while one is open replaces it, so the earlier
     * one is never recorded.
     */
    public void startStage(String stage) {
        if (TextUtils.isEmpty(stage)) {
            return;
        }

        stageName = stage;
        stageStartTime = System.currentTimeMillis();
    }

    public void endStage() {
        if (TextUtils.isEmpty(stageName)) {
            return;
        }

        // A stage started at 1000 ms and ended at 1250 ms stores 250; recording the same name
        // again overwrites the older value.
        stageDurations.put(stageName, System.currentTimeMillis() - stageStartTime);

        stageName = null;
    }

    public void report() {
        try {
            MeasureSet measureSet = MeasureSet.create();
            MeasureValueSet measureValueSet = MeasureValueSet.create();

            // 统计阶段耗时
            for (Map.Entry<String, Long> entry : stageDurations.entrySet()) {
                measureSet.addMeasure(new Measure(entry.getKey(),
                        0.0, 0.0, 10000d));

                measureValueSet.setValue(entry.getKey(), entry.getValue());
            }
            // Durations stay in the map after the commit, so calling report again resends them
            // along with any new stages.
            AppMonitor.register(module, monitorPoint, measureSet);

            AppMonitor.Stat.commit(module, monitorPoint,DimensionValueSet.create(),measureValueSet);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
