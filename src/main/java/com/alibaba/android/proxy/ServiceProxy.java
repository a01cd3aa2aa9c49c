package com.alibaba.android.proxy;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out services by name. A service is made once by createService and kept; a name this proxy
 * can't make is asked of the parent proxy, if any.
 */
public abstract class ServiceProxy {
    private final ServiceProxy parent;
    private final Map<String, Object> services = new HashMap<>();
    private Context applicationContext;

    public ServiceProxy(ServiceProxy parent) {
        this.parent = parent;
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public synchronized Object getService(String name) {
        Object service = services.get(name);
        if (service == null) {
            service = createService(name);
            if (service != null) {
                services.put(name, service);
            } else if (parent != null) {
                service = parent.getService(name);
            }
        }
        return service;
    }

    protected abstract Object createService(String name);
}
