/*
 * Keeps one event per Metric so that repeated reports for the same metric reuse the same pooled
 * event. getEvent resolves the metric, from MetricRepo for STAT events or as a pooled Metric built
 * from module, monitor point and dimensions for other ids. It then returns the cached event, or
 * polls and stores a new one. clean offers every cached event back to the pool, and getEvents
 * returns a snapshot list.
 */
package com.alibaba.appmonitor.model;

import com.alibaba.appmonitor.event.BaseEvent;
import com.alibaba.appmonitor.event.EventType;
import com.alibaba.appmonitor.pool.ObjectPool;
import com.alibaba.appmonitor.pool.Poolable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventCache implements Poolable {

    private static final String METRIC_VALUE_SET_NAME = "MetricValueSet";

    private Map<Metric, BaseEvent> eventsByMetric;

    public EventCache() {
        eventsByMetric = Collections.synchronizedMap(new HashMap<Metric, BaseEvent>());
    }

    @Override
    public void clean() {
        Collection<BaseEvent> events = eventsByMetric.values();
        for (BaseEvent event : events) {
            ObjectPool.getInstance().offer(event);
        }
        eventsByMetric.clear();
    }

    @Override
    public void fill(Object... objects) {
        if (this.eventsByMetric == null) {
            eventsByMetric = Collections.synchronizedMap(new HashMap<Metric, BaseEvent>());
        }
    }

    public BaseEvent getEvent(Integer eventId, String module, String monitorPoint, String dimensions,
            Class<? extends BaseEvent> type) {
        BaseEvent event = null;
        Metric metric;
        boolean metricFlag; // record whether need to offer metric object to pool
        // STAT metrics come from the shared repository and are never offered back. For other ids
        // the polled Metric serves only as a lookup key and returns to the pool unless it becomes
        // a map key.
        if (eventId == EventType.STAT.getEventId()) {
            metric = MetricRepo.getRepo().getMetric(module, monitorPoint);
            metricFlag = false;
        } else {
            metric = ObjectPool.getInstance().poll(Metric.class, module, monitorPoint, dimensions);
            metricFlag = true;
        }

        // A null metric, such as a STAT id whose module and point MetricRepo cannot resolve, makes
        // getEvent return null.
        if (metric != null) {
            if (eventsByMetric.containsKey(metric)) {
                event = eventsByMetric.get(metric);
            } else {
                // The recheck under the class-wide lock stops two threads from both creating and
                // putting an event for one metric, which would silently replace one event without
                // returning it to the pool.
                synchronized (EventCache.class) {
                    if (eventsByMetric.containsKey(metric)) {
                        event = eventsByMetric.get(metric);
                    } else {
                        event = ObjectPool.getInstance().poll(type, eventId, module, monitorPoint, dimensions);
                        eventsByMetric.put(metric, event);
                        // the metric is now a key of the cache, so it must stay out of the pool
                        metricFlag = false;
                    }
                }
            }
            if (metricFlag) {
                ObjectPool.getInstance().offer(metric);
            }

        }

        return event;
    }

    public List<BaseEvent> getEvents() {
        // Copying the values lets callers iterate while other threads keep adding events to the
        // map.
        return new ArrayList<BaseEvent>(eventsByMetric.values());
    }

}
