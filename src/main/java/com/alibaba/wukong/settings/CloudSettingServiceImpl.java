/*
 * Serves cloud settings through a process-wide singleton that reads from an in-memory cache backed
 * by preference storage and writes through a remote requester. Reads check the static cache, fall
 * back to storage and cache a hit. Asynchronous calls wrap their work in a ThreadTask on the
 * WKManager executor and report through a Callback. A remote update is saved to storage before it
 * is cached, its update time recorded as the cloud version, and listeners notified. Bulk
 * replacement and reopening storage clear the whole cache, so later reads reload from storage.
 */
package com.alibaba.wukong.settings;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthItem;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.auth.CloudSettingEntry;
import com.alibaba.wukong.auth.CloudSettingNotifier;
import com.alibaba.wukong.auth.CloudSettingPref;
import com.alibaba.wukong.auth.CloudSettingRequester;
import com.alibaba.wukong.base.ThreadTask;
import com.alibaba.wukong.settings.CloudSetting.SettingScope;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CloudSettingServiceImpl implements CloudSettingService {

    /**
     * Created lazily in getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static CloudSettingServiceImpl instance = null;
    /**
     * Keyed by CloudSettingPref.buildKey(module, key); static and concurrent because every thread
     * and the executor tasks share it.
     */
    private static final ConcurrentHashMap<String, CloudSetting> settingCache =
            new ConcurrentHashMap<String, CloudSetting>();

    private CloudSettingRequester rpcClient = null;
    private CloudSettingPref storage = null;

    private CloudSettingServiceImpl() {
        rpcClient = new CloudSettingRequester();
        storage = new CloudSettingPref();
    }

    public static synchronized CloudSettingServiceImpl getInstance() {
        if (instance == null) {
            instance = new CloudSettingServiceImpl();
        }
        return instance;
    }

    @Override
    public void addCloudSettingListener(CloudSettingListener listener) {
        CloudSettingNotifier.addListener(listener);
    }

    @Override
    public void getLatestSetting(Callback<Void> callback) {
        // The stored cloud version is read on the calling thread, before the task starts, and sent
        // as the baseline for the fetch.
        long lastVersion = getLastUpdateTime();
        ThreadTask<Void, Void> task = new ThreadTask<Void, Void>(callback,
                false,
                WKManager.getExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<Void> rpcCallback) {
                rpcClient.fetchLatestSetting(lastVersion, rpcCallback);
            }
        };

        task.start();
    }

    @Override
    public CloudSetting getSetting(String module, String key) {
        // A null or empty module or key returns null without touching cache or storage.
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
            return null;
        }

        String sKey = CloudSettingPref.buildKey(module, key);
        CloudSetting setting = settingCache.get(sKey);
        if (setting != null) {
            return setting;
        }

        // On a cache miss, only a non-null storage result is cached, so an absent setting is
        // looked up in storage again on every call.
        setting = storage.getSetting(module, key);
        if (setting != null) {
            settingCache.put(sKey, setting);
        }
        return setting;
    }

    @Override
    public void getSettings(final String[] modules,
            String[] keys,
            Callback<List<CloudSetting>> callback) {

        // modules and keys are parallel arrays, index i of each naming one setting, so unequal
        // lengths are rejected with 101002 before any task starts.
        if (modules == null || keys == null || modules.length != keys.length) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR");
            return;
        }

        ThreadTask<Void, List<CloudSetting>> task = new ThreadTask<Void, List<CloudSetting>>(
                callback, false, WKManager.getExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<List<CloudSetting>> rpcCallback) {
                // Runs on the executor and reads only storage, neither consulting nor filling the
                // cache.
                rpcCallback.onSuccess(storage.getSettings(modules, keys));
            }
        };

        task.start();
    }

    @Override
    public void getString(String module, String key, Callback<String> callback) {
        // Arguments are checked on the calling thread, so bad input fails through the callback
        // without scheduling work.
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR");
            return;
        }

        getStringAsync(module, key, callback);
    }

    @Override
    public void removeCloudSettingListener(CloudSettingListener listener) {
        CloudSettingNotifier.removeListener(listener);
    }

    /**
     * The last update time is the version kept in storage; a successful updateString and
     * saveLastUpdateTime both move it.
     */
    public long getLastUpdateTime() {
        return storage.getCloudVersion();
    }

    @Override
    public void updateString(final String module, final String key, final String value,
            final SettingScope scope, Callback<CloudSetting> callback) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR");
            return;
        }

        updateSettingRemote(module, key, value, scope, callback);
    }

    private void updateSettingRemote(final String module, final String key, final String value,
            final SettingScope scope, Callback<CloudSetting> callback) {
        ThreadTask<Void, CloudSettingEntry> task =
                new ThreadTask<Void, CloudSettingEntry>(callback, true, WKManager.getExecutor()) {

                    @Override
                    public void onExecuteRpc(Void param, Callback<CloudSettingEntry> rpcCallback) {
                        // buildSettingRequest returns null when there is no current auth info, and
                        // that value is passed to updateSettings as is.
                        rpcClient.updateSettings(buildSettingRequest(module, key, value, scope),
                                rpcCallback);
                    }

                    @Override
                    public RPCResult onAfterRpc(RPCResult ret) {
                        // Runs after the remote call; a failed result is passed on unchanged, with
                        // no cache, storage or listener changes.
                        if (!ret.mIsSuccess) {
                            return ret;
                        }

                        // A successful call with a null payload is also passed on without side
                        // effects.
                        if (ret.mRpcResult != null) {
                            String sKey = CloudSettingPref.buildKey(module, key);

                            // Cache and broadcast the setting only once it has been persisted.
                            boolean ok = storage.saveSetting((CloudSetting) ret.mRpcResult);
                            if (ok) {
                                settingCache.put(sKey, (CloudSetting) ret.mRpcResult);
                                // Recording this setting's update time as the cloud version makes
                                // the next getLatestSetting fetch start from this change.
                                storage.setCloudVersion(ret.mRpcResult.getUpdateTime());

                                CloudSettingNotifier.notifyChanged((CloudSetting) ret.mRpcResult);
                            }
                        }
                        // The result is returned whether or not the save succeeded; ok only
                        // decides the cache write, version and notification.
                        return ret;
                    }
                };

        task.start();

    }

    private void getStringAsync(final String module, final String key, Callback<String> callback) {

        ThreadTask<Void, String> task = new ThreadTask<Void, String>(callback,
                false,
                WKManager.getExecutor()) {
            @Override
            public void onExecuteRpc(Void param, Callback<String> rpcCallback) {
                // Calls getSetting on the executor thread, so a storage read on a cache miss
                // happens off the caller's thread and may fill the shared cache.
                CloudSetting sttt = getSetting(module, key);
                if (sttt != null) {
                    rpcCallback.onSuccess(sttt.getValue());
                } else {
                    // A missing setting is reported as success with null, not as an error.
                    rpcCallback.onSuccess(null);
                }
            }
        };

        task.start();

    }

    public void saveLastUpdateTime(long updateTime) {
        storage.setCloudVersion(updateTime);
    }

    public boolean replaceSettings(ArrayList<CloudSetting> settings) {
        // Null or empty input returns false and changes nothing.
        if (settings == null || settings.isEmpty()) {
            return false;
        }

        boolean result = storage.bulkMerge(settings);
        // The cache is cleared only after a successful merge, since cached entries may differ from
        // the merged storage; on failure cache and listeners are left alone.
        if (result) {
            settingCache.clear();
            CloudSettingNotifier.notifyChangedList(settings);
        }
        return result;
    }

    private AuthItem buildSettingRequest(String module, String key, String value,
            SettingScope scope) {
        AuthService as = AuthService.getInstance();
        AuthInfo ui = as.latestAuthInfo();
        if (ui == null) {
            return null;
        }

        AuthItem item = new AuthItem();
        // AuthItem fields carry the request: domain and open id identify the user, while module,
        // key, value and scope code go into category, url, description and size.
        item.name = ui.getDomain();
        item.itemId = ui.getOpenId();
        item.category = module;
        item.url = key;
        item.description = value;
        // A null scope is sent as ALL's code 0.
        item.size = scope == null ? SettingScope.ALL.getValue() : scope.getValue();

        return item;
    }

    public void saveSettings(long version, String payload) {
        // Storage is switched first, then the cache cleared (as in replaceSettings), so a read
        // that misses the cleared cache loads from the new storage, not the old one.
        storage.openPrefs(version, payload);
        settingCache.clear();
    }

}
