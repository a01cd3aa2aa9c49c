// Stand-in for the AppMonitor SDK's MeasureValueSet: the measure values of one commit.
package com.alibaba.mtl.appmonitor.model;

import com.alibaba.appmonitor.pool.Poolable;

import java.util.LinkedHashMap;
import java.util.Map;

public class MeasureValueSet implements Poolable {
    private Map<String, Double> map = new LinkedHashMap<>();

    public static MeasureValueSet create() {
        return new MeasureValueSet();
    }

    public MeasureValueSet setValue(String name, double value) {
        map.put(name, value);
        return this;
    }

    public Map<String, Double> getMap() {
        return map;
    }

    public void setMap(Map<String, Double> values) {
        map.clear();
        if (values != null) {
            map.putAll(values);
        }
    }

    @Override
    public void clean() {
        map.clear();
    }

    @Override
    public void fill(Object... objects) {
        if (map == null) {
            map = new LinkedHashMap<>();
        }
    }
}
