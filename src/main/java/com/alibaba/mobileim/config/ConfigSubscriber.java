/*
 * Groups the listeners of one config file name. ConfigCenter finds the group by name, adds and
 * removes listeners, and copies the list when it delivers events. equals and hashCode use only the
 * name, so two instances for the same file compare equal.
 */
package com.alibaba.mobileim.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 配置文件订阅类
 */
public class ConfigSubscriber {

    private String configName;
    /**
     * Copy-on-write, so it can be iterated while listeners change. Duplicates are kept, and remove
     * drops only the first equal entry.
     */
    private List<IConfigSubscriber> subscribers = new CopyOnWriteArrayList<>();

    ConfigSubscriber(String name) {
        configName = name;
    }

    String getConfigName() {
        return configName;
    }

    void register(IConfigSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    /**
     * 取消对该配置文件的订阅
     */
    void unRegister(IConfigSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    List<IConfigSubscriber> getSubscribers() {
        return subscribers;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        } else if (!(o instanceof ConfigSubscriber)){
            return false;
        }

        ConfigSubscriber other = (ConfigSubscriber) o;
        return configName.equals(other.configName);
    }

    @Override
    public int hashCode() {
        return configName.hashCode();
    }
}
