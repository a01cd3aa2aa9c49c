package com.alibaba.mobileim.utility;

import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.channel.IMChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the kit's memory caches by name; when the process runs low on memory, each cache is told
 * to drop its contents.
 */
public class MemoryManager {

    private static final String TAG = "MemoryManager";

    private static final MemoryManager instance = new MemoryManager();

    private final Map<String, MemoryManagerListener> listeners = new ConcurrentHashMap<String, MemoryManagerListener>();

    public interface MemoryManagerListener {

        int onGetMemory();

        void onLowMemory();
    }

    public static MemoryManager getInstance() {
        return instance;
    }

    public void addListener(String name, MemoryManagerListener listener) {
        if (name != null && listener != null) {
            listeners.put(name, listener);
        }
    }

    /**
     * Asks the system whether memory is low; if so every registered cache drops its contents.
     */
    public void memoryCheck() {
        Context context = IMChannel.getApplication();
        if (context == null) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.lowMemory) {
            for (Map.Entry<String, MemoryManagerListener> entry : listeners.entrySet()) {
                WxLog.d(TAG, entry.getKey() + " size " + entry.getValue().onGetMemory());
                entry.getValue().onLowMemory();
            }
        }
    }
}
