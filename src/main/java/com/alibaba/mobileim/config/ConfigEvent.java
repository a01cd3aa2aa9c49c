package com.alibaba.mobileim.config;

import java.util.HashMap;

/**
 * A change of one config file: its name and its configs (key to value) after the change.
 */
public class ConfigEvent {

    public final String configFileName;
    public final HashMap<String, String> changedConfigs;

    public ConfigEvent(String configFileName, HashMap<String, String> changedConfigs) {
        this.configFileName = configFileName;
        this.changedConfigs = changedConfigs;
    }
}
