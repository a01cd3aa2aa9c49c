// Stand-in for the AppMonitor SDK's Measure: a measure's name, default value and bounds.
package com.alibaba.mtl.appmonitor.model;

public class Measure {
    private final String name;
    private final Double constantValue;
    private final Double min;
    private final Double max;

    public Measure(String name) {
        this(name, null, null, null);
    }

    public Measure(String name, Double constantValue, Double min, Double max) {
        this.name = name;
        this.constantValue = constantValue;
        this.min = min;
        this.max = max;
    }

    public String getName() {
        return name;
    }
}
