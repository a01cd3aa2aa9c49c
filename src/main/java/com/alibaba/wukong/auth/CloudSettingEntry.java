/*
 * Cloud setting built from a pushed AuthItem and exposed through the CloudSetting interface.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.settings.CloudSetting;

public class CloudSettingEntry implements CloudSetting {

    protected String module;
    protected String mKey;
    protected String mValue;
    protected long updateTime;
    protected SettingScope type;

    /**
     * Maps category to module, url to key, description to value and size to scope; a null size
     * means scope ALL and a null message yields null. updateTime is not set here, so it stays 0.
     */
    public static CloudSettingEntry fromMessage(AuthItem message) {
        if (message == null) {
            return null;
        }
        CloudSettingEntry setting = new CloudSettingEntry();
        setting.module = message.category;
        setting.mKey = message.url;
        setting.mValue = message.description;
        Integer scope = message.size;
        if (scope == null) {
            setting.type = CloudSetting.SettingScope.ALL;
        } else {
            setting.type = CloudSetting.SettingScope.fromValue(scope.intValue());
        }

        return setting;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getModuleName() {
        return module;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public CloudSetting.SettingScope getType() {
        return type;
    }
}
