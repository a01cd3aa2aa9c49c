package com.alibaba.wukong.settings;

import com.alibaba.wukong.Callback;

/**
 * The server's per-user settings, by module and key.
 */
public interface CloudSettingService {
    void addCloudSettingListener(CloudSettingListener listener);

    void getLatestSetting(Callback<Void> callback);

    CloudSetting getSetting(String module, String key);

    void getString(String module, String key, Callback<String> callback);

    void removeCloudSettingListener(CloudSettingListener listener);
}
