/*
 * Declares access to settings kept on the server, addressed by module and key. Reads and writes
 * answer through callbacks, with getSetting the only exception. Listeners are told of changes.
 */
package com.alibaba.wukong.settings;

import com.alibaba.wukong.Callback;

import java.util.List;

/**
 * The server's per-user settings, by module and key.
 */
public interface CloudSettingService {
    void addCloudSettingListener(CloudSettingListener listener);

    void getLatestSetting(Callback<Void> callback);

    /**
     * This is the one lookup that answers directly instead of through a callback.
     */
    CloudSetting getSetting(String module, String key);

    void getSettings(String[] modules, String[] keys, Callback<List<CloudSetting>> callback);

    /**
     * The scope argument passes a CloudSetting.SettingScope along with the value.
     */
    void updateString(String module, String key, String value, CloudSetting.SettingScope scope, Callback<CloudSetting> callback);

    void getString(String module, String key, Callback<String> callback);

    void removeCloudSettingListener(CloudSettingListener listener);
}
