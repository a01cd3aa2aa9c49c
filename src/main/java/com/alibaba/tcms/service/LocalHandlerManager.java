/*
 * Owns one lazily started background looper thread and the Handler that posts to it; every method
 * locks the instance, so start, lookup and shutdown never interleave.
 */
package com.alibaba.tcms.service;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The push service's worker thread and its handler.
 */
public class LocalHandlerManager {

	private static final LocalHandlerManager instance = new LocalHandlerManager();

	private HandlerThread thread;
	private Handler handler;

	public static LocalHandlerManager getInstance() {
		return instance;
	}

	public synchronized void initHandler() {
		if (thread == null) {
			thread = new HandlerThread("tcms-local");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}

	public synchronized Handler getHandler() {
		return handler;
	}

	public synchronized void quit() {
		if (thread != null) {
			// quitSafely lets messages already due run before the looper stops; getHandler then
			// returns null until initHandler runs again.
			thread.quitSafely();
			thread = null;
			handler = null;
		}
	}
}
