/*
 * Stores cloud settings, together with a settings version number, in a SharedPreferences file
 * private to one user, named from the open id and domain. Each setting is saved as a JSON string
 * holding module, key, value and scope, under a key made by joining the module name and the key.
 * Reads parse that JSON back into CloudSettingEntry objects. The preferences object is opened
 * lazily by loadPrefs from the current login, or set directly through openPrefs, and is then kept
 * in cachedPrefs. When no file is available, the getters return an empty string, 0 or null, and
 * putSetting and setCloudVersion return false.
 */
package com.alibaba.wukong.auth;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wukong.settings.CloudSetting;
import com.alibaba.wukong.utils.AndroidTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a wrapper class for sharedPreference to store
 * cloud setting in one place.
 */
public class CloudSettingPref {
    private static final String TAG = "CloudSettingPref";

    private static final String CLOUD_VER = "wk_im_cloud_ver";
    /**
     * Null until a login is seen or openPrefs succeeds; replaced each time loadPrefs or openPrefs
     * runs.
     */
    private SharedPreferences cachedPrefs;

    /**
     * insert cloudSetting to sharedPreference.
     */
    private boolean putSetting(String moduleName, String key, String value) {
        SharedPreferences cloudPrefs = getPrefs();
        if (cloudPrefs != null) {
            // Checked only after a file is found, so a missing file is reported first even when
            // the names are also empty.
            if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(key)) {
                Log.d(TAG, "param error: key is null");
                return false;
            }
            SharedPreferences.Editor editor = cloudPrefs.edit();
            String cloudSettingKey = buildKey(moduleName, key);
            editor.putString(cloudSettingKey, value);
            apply(editor);
        } else {
            Log.d(TAG, "cloudSettingPref is invalid");
            return false;
        }
        return true;
    }

    /**
     * construct key for cloud setting key/value in sharedPreference.
     */
    public static String buildKey(String moduleName, String key) {
        // Plain concatenation with no separator: module "im" and key "lang" give "imlang".
        return moduleName + key;
    }

    /**
     * get cloud setting value from sharedPreference.
     */
    private String getSettingValue(String moduleName, String key) {
        SharedPreferences cloudPrefs = getPrefs();
        if (cloudPrefs != null) {
            if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(key)) {
                Log.d(TAG, "param error: key is null");
                return "";
            }
            // An absent key yields an empty string, which jsonToSetting turns into null.
            return cloudPrefs.getString(buildKey(moduleName, key), "");
        } else {
            Log.d(TAG, "cloudSettingPref is invalid");
            return "";
        }
    }
    /**
     * construct jsonObject value from cloud setting.
     */
    private String settingToJson(CloudSetting cloudSetting) {
        if (cloudSetting == null) {
            return null;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("module", cloudSetting.getModuleName());
            params.put("key", cloudSetting.getKey());
            params.put("value", cloudSetting.getValue());
            // The setting must be a CloudSettingEntry, since its scope is read only through this
            // cast; the scope's numeric value is stored as effectScope.
            int type = ((CloudSettingEntry) cloudSetting).getType().getValue();
            params.put("effectScope", type);
            return params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * create instance of cloud setting from json object value.
     */
    private CloudSettingEntry jsonToSetting(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject cloudSetting = new JSONObject(value);
            CloudSettingEntry cloudSettingEntry = new CloudSettingEntry();
            // module and key are required: if either is missing, getString throws and the method
            // returns null. value falls back to an empty string and effectScope to 0.
            cloudSettingEntry.module = cloudSetting.getString("module");
            cloudSettingEntry.mKey = cloudSetting.getString("key");
            cloudSettingEntry.mValue = cloudSetting.optString("value");
            cloudSettingEntry.type =
                    CloudSetting.SettingScope.fromValue(cloudSetting.optInt("effectScope"));
            return cloudSettingEntry;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private SharedPreferences getPrefs() {
        // Reads the field once without locking; only when it is null does the synchronized
        // loadPrefs run.
        SharedPreferences prefs = cachedPrefs;
        if (prefs != null) {
            return prefs;
        } else {
            return loadPrefs();
        }
    }

    private synchronized SharedPreferences loadPrefs() {
        if (AuthService.getInstance().isLogin()) {
            AuthInfo info = AuthService.getInstance().latestAuthInfo();
            if (info == null || info.getOpenId() == 0) {
                cachedPrefs = null;
            } else {
                // There is one file per user and domain, e.g. open id 42 in domain "d" uses
                // "wk_im_cloud_42@d"; while logged out or without an open id, the cache is cleared
                // and null is returned.
                String name = "wk_im_cloud_" + info.getOpenId() + "@" + info.getDomain();
                cachedPrefs = AuthService.getInstance().mContext.getSharedPreferences(name,
                        Context.MODE_PRIVATE);
            }
        } else {
            cachedPrefs = null;
        }
        return cachedPrefs;
    }

    /**
     * apply the change in background thread.
     */
    @TargetApi(9)
    public void apply(SharedPreferences.Editor editor) {
        // apply exists from API 9 (GINGERBREAD) and writes to disk asynchronously; older devices
        // fall back to the blocking commit.
        if (AndroidTools.isCompatibleApiLevel(android.os.Build.VERSION_CODES.GINGERBREAD)) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * get cloud setting version from sharedPreference.
     */
    public long getCloudVersion() {
        SharedPreferences cloudPrefs = getPrefs();
        if (cloudPrefs != null) {
            // 0 also means that no version has been stored yet.
            return cloudPrefs.getLong(CLOUD_VER, 0);
        } else {
            Log.d(TAG, "cloudSettingPref is invalid");
            return 0;
        }
    }
    /**
     * save cloudSetting to sharedPreference.
     */
    public boolean saveSetting(CloudSetting setting) {
        String property = settingToJson(setting);
        // Returns true once the JSON is built; the result of putSetting is not passed on.
        if (!TextUtils.isEmpty(property)) {
            putSetting(setting.getModuleName(), setting.getKey(), property);
            return true;
        } else {
            return false;
        }
    }
    /**
     * set cloud setting version to sharedPreference.
     */
    public boolean setCloudVersion(long version) {
        SharedPreferences cloudPrefs = getPrefs();
        if (cloudPrefs != null) {
            SharedPreferences.Editor editor = cloudPrefs.edit();
            editor.putLong(CLOUD_VER, version);
            apply(editor);
        } else {
            Log.d(TAG, "cloudSettingPref is invalid");
            return false;
        }
        return true;
    }

    /**
     * merge the setting values to sharedPreference.
     */
    public boolean bulkMerge(ArrayList<CloudSetting> cloudSettings) {
        if (cloudSettings == null || cloudSettings.isEmpty()) {
            Log.d(TAG, "bulkMerge cloudSetting is empty");
            return false;
        }
        // Each setting is written with its own editor and apply. Entries whose JSON cannot be
        // built are skipped, and any non-empty list returns true.
        for (CloudSetting cloudSetting : cloudSettings) {
            String property = settingToJson(cloudSetting);
            if (!TextUtils.isEmpty(property)) {
                putSetting(cloudSetting.getModuleName(), cloudSetting.getKey(), property);
            }
        }
        return true;
    }
    /**
     * get CloudSetting instance for give module name and key.
     */
    public CloudSetting getSetting(String module, String key) {
        String value = getSettingValue(module, key);
        return jsonToSetting(value);
    }

    public synchronized SharedPreferences openPrefs(long openId, String domain) {
        // An open id of 0 or an empty domain clears the cache and returns null, so the next
        // getPrefs falls through to loadPrefs again.
        if (openId == 0 || TextUtils.isEmpty(domain)) {
            cachedPrefs = null;
        } else {
            String name = "wk_im_cloud_" + openId + "@" + domain;
            cachedPrefs = AuthService.getInstance().mContext.getSharedPreferences(name,
                    Context.MODE_PRIVATE);
        }
        return cachedPrefs;
    }

    /**
     * get the cloud settings for the given module names and keys.
     */
    public List<CloudSetting> getSettings(String[] modules, String[] keys) {
        // modules and keys are parallel arrays; a null array or mismatched lengths return null.
        if (modules == null || keys == null || modules.length != keys.length) {
            return null;
        }
        SharedPreferences cloudPrefs = getPrefs();
        if (cloudPrefs != null) {
            List<CloudSetting> cloudSettingList = new ArrayList<CloudSetting>();
            for (int i = 0; i < modules.length; i++) {
                if (!TextUtils.isEmpty(modules[i]) && !TextUtils.isEmpty(keys[i])) {
                    // Looks up the same joined key that buildKey produces. Pairs with an empty
                    // part, absent keys and unparsable JSON are left out, so the list can be
                    // shorter than the arrays.
                    String settingString = cloudPrefs.getString(modules[i] + keys[i], null);
                    CloudSettingEntry settingEntry
                            = jsonToSetting(settingString);
                    if (settingEntry != null) {
                        cloudSettingList.add(settingEntry);
                    }
                }
            }
            return cloudSettingList;
        } else {
            Log.d(TAG, "cloudSettingPref is invalid");
            return null;
        }
    }

}
