/*
 * Records one dimension-and-measure monitoring event and turns it into a pooled UTLogEvent. The
 * setters take a pooled DimensionValueSet or MeasureValueSet and hand it the caller's map.
 * dumpToUTEvent writes each map as a JSON string into arg2 and arg3, and clean gives both sets
 * back to the ObjectPool.
 */
package com.alibaba.appmonitor.event;

import com.alibaba.fastjson.JSON;
import com.alibaba.appmonitor.pool.ObjectPool;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

/**
 * AppMonitor event with dimension and measure
 *
 */
public class DimensionMeasureEvent extends BaseEvent implements UTEventConvertible {

    private DimensionValueSet dimensionValues;

    private MeasureValueSet measureValues;

    @Override
    public void clean() {
        super.clean();
        // Each set is offered back and its field nulled, so the event can be reused from the pool
        // without sharing sets with its previous use.
        if (this.measureValues != null) {
            ObjectPool.getInstance().offer(this.measureValues);
            this.measureValues = null;
        }

        if (this.dimensionValues != null) {
            ObjectPool.getInstance().offer(this.dimensionValues);
            this.dimensionValues = null;
        }
    }

    @Override
    public UTLogEvent dumpToUTEvent() {
        UTLogEvent event = ObjectPool.getInstance().poll(UTLogEvent.class);

        event.page = this.module;
        event.eventId = this.eventId;
        event.arg1 = this.monitorPoint;
        // A missing set leaves arg2 or arg3 as the pooled UTLogEvent has it, rather than writing a
        // JSON string.
        if (null != this.dimensionValues) {
            event.arg2 = JSON.toJSONString(this.dimensionValues.getMap());
        }
        if (null != this.measureValues) {
            event.arg3 = JSON.toJSONString(this.measureValues.getMap());
        }
        if (null != this.arg) {
            event.args.put("arg", this.arg);
        }
        return event;

    }

    public DimensionValueSet getDimensionValues() {
        return this.dimensionValues;
    }

    public MeasureValueSet getMeasureValues() {
        return this.measureValues;
    }

    public void setDimensionValues(DimensionValueSet dimensionValues) {
        // A pooled set is polled even when the argument is null, so getDimensionValues then
        // returns that pooled set with no map passed in, not null.
        this.dimensionValues = ObjectPool.getInstance().poll(DimensionValueSet.class);
        if (null != dimensionValues) {
            this.dimensionValues.setMap(dimensionValues.getMap());
        }
    }

    public void setMeasureValues(MeasureValueSet measureValues) {
        this.measureValues = ObjectPool.getInstance().poll(MeasureValueSet.class);
        this.measureValues.setMap(measureValues.getMap());
    }

}
