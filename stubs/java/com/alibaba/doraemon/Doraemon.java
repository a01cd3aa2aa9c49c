// Stand-in for the Doraemon framework: after init it hands out the "CACHE" artifact (files in the
// app's cache folder) and the "LIFECYCLE" artifact (the Application's lifecycle callbacks). It has
// no thread pool artifact here ("THREAD" gives null), so callers use their own executor.
package com.alibaba.doraemon;

import android.app.Application;
import android.content.Context;

import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;

import java.io.File;

public class Doraemon {
    private static Cache cache;
    private static LifecycleMonitor lifecycleMonitor;

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (cache == null) {
            cache = new Cache(new File(app.getCacheDir(), "doraemon_cache"));
        }
        if (lifecycleMonitor == null && app instanceof Application) {
            lifecycleMonitor = new LifecycleMonitor((Application) app);
        }
    }

    public static synchronized Object getArtifact(String name) {
        if ("CACHE".equals(name)) {
            return cache;
        }
        if ("LIFECYCLE".equals(name)) {
            return lifecycleMonitor;
        }
        return null;
    }
}
