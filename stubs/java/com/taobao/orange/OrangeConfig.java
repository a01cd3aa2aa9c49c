// Stand-in for the Orange remote-config SDK's OrangeConfig. There is no config server: values come
// from a local settings map, filled through setConfig, and the namespace's listeners are told when
// a value is set. A namespace nothing was set for has no values (callers get their defaults).
package com.taobao.orange;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrangeConfig {
    private static final OrangeConfig INSTANCE = new OrangeConfig();

    private final Map<String, Map<String, String>> settings = new HashMap<>();
    private final Map<String, List<Object>> listeners = new HashMap<>();
    private OConfig config;
    private String userId;

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, OConfig config) {
        this.config = config;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized String getConfig(String namespace, String key, String defaultValue) {
        Map<String, String> values = settings.get(namespace);
        String value = values == null ? null : values.get(key);
        return value == null ? defaultValue : value;
    }

    /** The namespace's custom config is the value set under an empty key. */
    public String getCustomConfig(String namespace, String defaultValue) {
        return getConfig(namespace, "", defaultValue);
    }

    /** A copy of the namespace's values, or null when nothing was set for it. */
    public synchronized Map<String, String> getConfigs(String namespace) {
        Map<String, String> values = settings.get(namespace);
        return values == null ? null : new HashMap<>(values);
    }

    /** Sets a value in the local settings map and tells the namespace's listeners. */
    public void setConfig(String namespace, String key, String value) {
        List<Object> toCall;
        Map<String, String> copy;
        synchronized (this) {
            Map<String, String> values = settings.get(namespace);
            if (values == null) {
                values = new HashMap<>();
                settings.put(namespace, values);
            }
            values.put(key, value);
            copy = new HashMap<>(values);
            List<Object> registered = listeners.get(namespace);
            toCall = registered == null ? new ArrayList<>() : new ArrayList<>(registered);
        }
        for (Object listener : toCall) {
            if (listener instanceof OConfigListener) {
                ((OConfigListener) listener).onConfigUpdate(namespace, copy);
            } else if (listener instanceof OrangeConfigListenerV1) {
                ((OrangeConfigListenerV1) listener).onConfigUpdate(namespace, false);
            }
        }
    }

    public void registerListener(String[] namespaces, OConfigListener listener, boolean append) {
        add(namespaces, listener);
    }

    public void registerListener(String[] namespaces, OrangeConfigListenerV1 listener) {
        add(namespaces, listener);
    }

    public synchronized void unregisterListener(String[] namespaces, OConfigListener listener) {
        for (String namespace : namespaces) {
            List<Object> registered = listeners.get(namespace);
            if (registered != null) {
                registered.remove(listener);
            }
        }
    }

    public synchronized void unregisterListener(String[] namespaces) {
        for (String namespace : namespaces) {
            listeners.remove(namespace);
        }
    }

    private synchronized void add(String[] namespaces, Object listener) {
        for (String namespace : namespaces) {
            List<Object> registered = listeners.get(namespace);
            if (registered == null) {
                registered = new ArrayList<>();
                listeners.put(namespace, registered);
            }
            if (!registered.contains(listener)) {
                registered.add(listener);
            }
        }
    }
}
