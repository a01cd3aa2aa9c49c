// Stand-in for the AppMonitor SDK's DimensionSet: the dimension names a monitor point has.
package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

public class DimensionSet {
    private final List<String> dimensions = new ArrayList<>();

    public static DimensionSet create() {
        return new DimensionSet();
    }

    public DimensionSet addDimension(String name) {
        if (!dimensions.contains(name)) {
            dimensions.add(name);
        }
        return this;
    }
}
