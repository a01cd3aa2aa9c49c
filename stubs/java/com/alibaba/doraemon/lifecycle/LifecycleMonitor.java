// Stand-in for the Doraemon framework's lifecycle artifact: hands the callbacks on to the
// Application's own activity lifecycle callbacks.
package com.alibaba.doraemon.lifecycle;

import android.app.Application;

public class LifecycleMonitor {
    private final Application application;

    public LifecycleMonitor(Application application) {
        this.application = application;
    }

    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksCompat callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }
}
