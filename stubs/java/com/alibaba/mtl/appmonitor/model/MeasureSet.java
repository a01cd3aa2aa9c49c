// Stand-in for the AppMonitor SDK's MeasureSet: the measures a monitor point has.
package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

public class MeasureSet {
    private final List<Measure> measures = new ArrayList<>();

    public static MeasureSet create() {
        return new MeasureSet();
    }

    public MeasureSet addMeasure(String name) {
        return addMeasure(new Measure(name));
    }

    public MeasureSet addMeasure(Measure measure) {
        measures.add(measure);
        return this;
    }
}
