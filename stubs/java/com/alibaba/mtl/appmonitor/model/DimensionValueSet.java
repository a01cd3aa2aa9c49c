// Stand-in for the AppMonitor SDK's DimensionValueSet: the dimension values of one commit.
package com.alibaba.mtl.appmonitor.model;

import com.alibaba.appmonitor.pool.Poolable;

import java.util.LinkedHashMap;
import java.util.Map;

public class DimensionValueSet implements Poolable {
    protected Map<String, String> map = new LinkedHashMap<>();

    public static DimensionValueSet create() {
        return new DimensionValueSet();
    }

    public DimensionValueSet setValue(String name, String value) {
        map.put(name, value);
        return this;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> values) {
        map.clear();
        if (values != null) {
            map.putAll(values);
        }
    }

    @Override
    public void clean() {
        map.clear();
    }

    /** Filled from the first argument when it is a map of values. */
    @Override
    @SuppressWarnings("unchecked")
    public void fill(Object... objects) {
        if (map == null) {
            map = new LinkedHashMap<>();
        }
        if (objects != null && objects.length > 0 && objects[0] instanceof Map) {
            map.putAll((Map<String, String>) objects[0]);
        }
    }
}
