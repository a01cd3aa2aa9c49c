/*
 * Keeps one process-wide list of RainbowListener instances, each stored once. Callers add and
 * remove listeners and read them back as a snapshot.
 */
package com.alibaba.android.rainbow_infrastructure;

import com.alibaba.android.rainbow_infrastructure.listener.RainbowListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of listeners.
 */
public class ListenerRegistry {
    private static ListenerRegistry instance;

    private List<RainbowListener> listeners;

    private ListenerRegistry() {
        listeners = new ArrayList<>();
    }

    public static synchronized ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    /**
     * Null listeners are ignored, as are listeners already present by equals, so no listener is
     * stored twice.
     */
    public void addListener(RainbowListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    /**
     * Get a copy of listeners list
     * @return listener list.
     */
    public List<RainbowListener> getListeners() {
        // Returns a fresh copy, so callers can iterate it while listeners are being added or
        // removed.
        return new ArrayList<>(listeners);
    }

    /**
     * Null is ignored; removing a listener that is not present does nothing.
     */
    public void removeListener(RainbowListener listener) {
        if (listener == null) {
            return;
        }

        listeners.remove(listener);
    }
}
