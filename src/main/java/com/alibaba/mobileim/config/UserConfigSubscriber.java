/*
 * Keeps one user's ConfigSubscriber list and lets callers add to it, remove by config name, look
 * up by name or read the whole list. The list is copy-on-write, so an iteration works on a
 * snapshot and does not throw ConcurrentModificationException while others add or remove.
 */
package com.alibaba.mobileim.config;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserConfigSubscriber {

    private List<ConfigSubscriber> configSubscribers = new CopyOnWriteArrayList<ConfigSubscriber>();

    private String userId;

    String getUserId() {
        return userId;
    }

    UserConfigSubscriber(String userId) {
        this.userId = userId;
    }

    /**
     * Removes only the first subscriber whose config name matches; later ones with the same name
     * stay.
     */
    void unSubscribe(String configName) {
        ConfigSubscriber subsriber = findConfigWithConfigName(configName);
        if (subsriber != null) {
            configSubscribers.remove(subsriber);
        }
    }

    void subscribe(ConfigSubscriber configSubscriber) {
        configSubscribers.add(configSubscriber);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect this object.
     */
    List<ConfigSubscriber> getConfigSubscriber() {
        return configSubscribers;
    }

    /**
     * Returns the first match or null. configName must not be null, because equals is called on
     * it. The lock on this does not cover subscribe or unSubscribe.
     */
    ConfigSubscriber findConfigWithConfigName(String configName) {
        synchronized (this) {
            ConfigSubscriber subscriber = null;
            Iterator<ConfigSubscriber> iterator = configSubscribers.iterator();
            while (iterator.hasNext()) {
                subscriber = iterator.next();
                if (configName.equals(subscriber.getConfigName())) {
                    return subscriber;
                }
            }
            return null;
        }
    }

}
