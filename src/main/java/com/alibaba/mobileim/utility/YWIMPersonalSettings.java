package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.settings.YWTribeSettingsModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The personal settings of one logged-in account (by long id), such as its settings per peer.
 */
public class YWIMPersonalSettings {

    private static final Map<String, YWIMPersonalSettings> sInstances = new HashMap<String, YWIMPersonalSettings>();

    private final Map<String, Object> mPeerSettingCache = new ConcurrentHashMap<String, Object>();

    public static synchronized YWIMPersonalSettings getInstance(String longUserId) {
        YWIMPersonalSettings settings = sInstances.get(longUserId);
        if (settings == null) {
            settings = new YWIMPersonalSettings();
            sInstances.put(longUserId, settings);
        }
        return settings;
    }

    /** The settings per peer id. */
    public Map<String, Object> getPeerSettingCache() {
        return mPeerSettingCache;
    }

    private final HashMap<Long, YWTribeSettingsModel> mTribeSettingCache = new HashMap<Long, YWTribeSettingsModel>();

    private final Map<String, Object> mPluginSettingsCache = new ConcurrentHashMap<String, Object>();

    /** The settings per tribe id. */
    public HashMap<Long, YWTribeSettingsModel> getTribeSettingCache() {
        return mTribeSettingCache;
    }

    /** The settings per plugin id. */
    public Map<String, Object> getPluginSettingsCache() {
        return mPluginSettingsCache;
    }

    /**
     * Syncs the account's settings per peer, tribe and plugin. The in-process server keeps no
     * settings of its own beyond those set in this process, so the caches stand and are handed on.
     */
    public void getAllSettings(YWAccount account, int timeout, IWxCallback callback) {
        if (callback != null) {
            callback.onSuccess(mPeerSettingCache, mTribeSettingCache, mPluginSettingsCache);
        }
    }

    /** Syncs the account's common settings (as getAllSettings: the caches stand). */
    public void getCommonSettings(YWAccount account, int timeout, IWxCallback callback) {
        if (callback != null) {
            callback.onSuccess(mPluginSettingsCache);
        }
    }
}
