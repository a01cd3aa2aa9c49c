package com.alibaba.wukong.settings;

import java.util.List;

/**
 * Told when the server's cloud settings change.
 */
public interface CloudSettingListener {
    void onChanged(List<CloudSetting> settings);
}
