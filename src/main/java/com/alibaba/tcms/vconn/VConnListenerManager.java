/*
 * Keeps one process-wide, thread-safe registry of channel listeners that callers fill and later
 * read as a live map.
 */
package com.alibaba.tcms.vconn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The channel listeners of this process, by the listener's class name.
 */
public class VConnListenerManager {

	private static final VConnListenerManager instance = new VConnListenerManager();

	private final Map<String, ChannelConnectionListener> listeners = new ConcurrentHashMap<String, ChannelConnectionListener>();

	public static VConnListenerManager getInstance() {
		return instance;
	}

	public void addChannelConnectionListener(ChannelConnectionListener listener) {
		if (listener != null) {
			// Keyed by class name, so a second listener of the same class replaces the first; a
			// null listener is ignored.
			listeners.put(listener.getClass().getName(), listener);
		}
	}

	public Map<String, ChannelConnectionListener> getTcmConnectedListeners() {
		return listeners;
	}
}
