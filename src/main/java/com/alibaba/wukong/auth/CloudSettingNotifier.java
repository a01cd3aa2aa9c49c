/*
 * Static fan-out of cloud-setting changes to registered listeners; every listener is handed a
 * list, a single setting being wrapped in a one-element list first.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.settings.CloudSetting;
import com.alibaba.wukong.settings.CloudSettingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudSettingNotifier {

    /**
     * Copy-on-write, so each notification iterates a snapshot and listeners may add or remove
     * listeners inside onChanged. Duplicates are kept: a listener added twice is called twice, and
     * one remove drops one copy.
     */
    private static List<CloudSettingListener> listeners = new CopyOnWriteArrayList<CloudSettingListener>();

    public static void notifyChanged(CloudSetting setting) {
        if (setting == null) {
            return;
        }
        ArrayList<CloudSetting> list = wrapSetting(setting);
        for (CloudSettingListener listener : listeners) {
            listener.onChanged(list);
        }

    }

    public static void notifyChangedList(ArrayList<CloudSetting> list) {
        // Null or empty lists notify nobody; otherwise every listener receives the same list
        // instance.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (CloudSettingListener listener : listeners) {
            listener.onChanged(list);
        }
    }

    public static synchronized void addListener(CloudSettingListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    private static ArrayList<CloudSetting> wrapSetting(CloudSetting setting) {
        ArrayList<CloudSetting> list = new ArrayList<CloudSetting>();
        list.add(setting);
        return list;
    }

    public static synchronized void removeListener(CloudSettingListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }
}
