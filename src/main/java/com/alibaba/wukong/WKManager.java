/*
 * Holds the IM SDK's static settings for the whole process: the server environment (online by
 * default), per-module version numbers and names, and one shared executor made on first use. The
 * version maps are sorted by module name, so getWKVersion and getWKVersionName list modules in the
 * same order whatever order they were set in. Connection state and the monitor provider go
 * straight to LWP, and listener registration to CommandDispatcher.
 */
package com.alibaba.wukong;

import android.content.Context;
import android.os.Build;

import com.alibaba.wukong.auth.CommandDispatcher;
import com.alibaba.wukong.base.WKThreadExecutor;
import com.alibaba.wukong.push.CommandListener;
import com.alibaba.wukong.utils.AndroidTools;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.statistics.IMonitorProvider;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;

/**
 * Process-wide settings of the IM SDK: environment, module versions, the shared executor and the
 * monitor provider handed to the connection.
 */
public final class WKManager {
    private static volatile WKConstants.Environment environment = WKConstants.Environment.ONLINE;
    /**
     * TreeMap keeps keys sorted but is not thread-safe, so every read and write goes through a
     * synchronized method.
     */
    private static final Map<String, Integer> versions = new TreeMap<String, Integer>();
    private static final Map<String, String> versionNames = new TreeMap<String, String>();
    /**
     * volatile plus the synchronized getter gives one executor per process, made only when
     * getExecutor first finds none.
     */
    private static volatile Executor executor;

    private WKManager() {
    }

    public static WKConstants.Environment getEnvironment() {
        return environment;
    }

    public static void setEnvironment(WKConstants.Environment env) {
        // A null environment is ignored, so the current one stays in place.
        if (env != null) {
            environment = env;
        }
    }

    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = new WKThreadExecutor(4);
        }
        return executor;
    }

    public static synchronized void setVersion(String module, int version) {
        versions.put(module, version);
    }

    /**
     * 0 for a module that set no version.
     */
    public static synchronized int getVersion(String module) {
        Integer v = versions.get(module);
        return v == null ? 0 : v;
    }

    public static synchronized void setVersionName(String module, String name) {
        versionNames.put(module, name);
    }

    /**
     * Module versions as "module:version" joined by ";", e.g. "im:36;sy:6".
     */
    public static synchronized String getWKVersion() {
        return join(versions);
    }

    public static synchronized String getWKVersionName() {
        return join(versionNames);
    }

    /**
     * The context is unused; with names im=2.1 and sy=1.0 the agent reads "WK/im:2.1;sy:1.0
     * (Android <release>; <model>)".
     */
    public static String getUserAgent(Context context) {
        return "WK/" + getWKVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The app key from the manifest meta-data "wk.appkey"; null when the app declares none.
     */
    public static String getAppKey(Context context) {
        return AndroidTools.getMetaData(context, "wk.appkey");
    }

    public static boolean isConnected() {
        return LWP.isConnected();
    }

    public static void registerListener(CommandListener listener) {
        CommandDispatcher.registerListener(listener);
    }

    public static void setMonitorProvider(IMonitorProvider provider) {
        LWP.setMonitorProvider(provider);
    }

    private static String join(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            // The separator goes before every entry but the first, so an empty map gives an empty
            // string.
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.toString();
    }
}
