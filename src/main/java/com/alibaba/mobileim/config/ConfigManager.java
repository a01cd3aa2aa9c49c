/*
 * Keeps config files in memory per lid and file name, backed by the YWConfigs preferences, and
 * answers key lookups from them. initConfig loads a lid's persisted files once. saveConfig
 * receives each fetched file from ConfigFetcher; it updates the cache, persists the JSON and posts
 * the file's values to ConfigCenter listeners. getConfig searches the app's Android file, the
 * app's common file, im_android and im_common in that order and returns the first non-empty value.
 * checkAppMatch filters every save and every file lookup by the current app.
 */
package com.alibaba.mobileim.config;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、保存获取配置信息
 * 2、通知配置信息变化
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    //保存自定义配置文件名的内容，前key为userKey，后key为文件名，value为文件内容
    private static Map<String, HashMap<String, JSONObject>> configCache;
    /**
     * lids already loaded, so repeated initConfig calls don't reload from preferences.
     */
    private static Map<String,Boolean> initCache;

    /**
     * Synchronized so that concurrent first calls create the maps only once. Every stored key that
     * starts with lid is read as lid + fileName. Example: lid "a" and key "aim_common" give file
     * "im_common".
     */
    public synchronized static void initConfig(String lid) {
        if (configCache == null) {
            configCache = new ConcurrentHashMap<>();
        }
        if(initCache==null){
            initCache=new ConcurrentHashMap<>();
        }
        if(initCache.get(lid)!=null&&initCache.get(lid)){
            return;
        }
        initCache.put(lid,true);
        Map<String, ?> configs = IMPrefsTools.getPreferences(SysUtil.sApp,
                                                             ConfigConstants.CONFIG_SP_NAME).getAll();
        HashMap<String, JSONObject> fileNameAndContent = new HashMap<>();
        for (Map.Entry<String, ?> entry : configs.entrySet()) {
            if (entry.getKey().startsWith(lid)) {
                String fileName = entry.getKey().substring(lid.length());
                // Assumes each matching value is a String, which is the only type saveConfig
                // writes.
                String fileContent = (String) entry.getValue();
                try {
                    JSONObject valueObject = new JSONObject(fileContent);
                    fileNameAndContent.put(fileName, valueObject);
                } catch (JSONException e) {
                    // An entry that cannot be parsed is logged and left out of the cache.
                    WxLog.e(TAG, "initConfig failed:" + fileContent);
                }
            }
        }
        configCache.put(lid, fileNameAndContent);
    }

    /**
     * 优先顺序查找配置
     * </br>1:应用端文件
     * </br>2:应用通用文件
     * </br>3:IM端文件
     * </br>4:IM通用文件
     */
    public static String getConfig(String lid, String configKey) {
        // Example for app id 2: wx_android, then wx_common, then im_android, then im_common.
        String value = getConfig(lid, ConfigConstants.getAppFileName(), configKey);
        if (TextUtils.isEmpty(value)) {
            value = getConfig(lid, ConfigConstants.getAppCommonFileName(), configKey);
            if (TextUtils.isEmpty(value)) {
                value = getConfig(lid, ConfigConstants.ConfigFileName.IM_ANDROID, configKey);
                if (TextUtils.isEmpty(value)) {
                    value = getConfig(lid, ConfigConstants.ConfigFileName.IM_COMMON, configKey);
                    if(TextUtils.isEmpty(value)){
                        // Turns an empty string into null, so callers see null both for a missing
                        // key and for an empty value.
                        value=null;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Returns null when the cache is unset, the file fails checkAppMatch, the lid or file isn't
     * cached, or the key is absent. A file with a "data" field is searched inside that field, and
     * the top level is used otherwise.
     */
    public static String getConfig(String lid, String fileName, String configKey) {
        if (configCache == null) {
            Log.e(TAG, "configCache null");
            return null;
        } else {
            if (checkAppMatch(fileName)) {
                if (configCache.containsKey(lid)
                    && configCache.get(lid).containsKey(fileName)) {
                    JSONObject fileContent = configCache.get(lid)
                            .get(fileName);
                    try {
                        //有的内容会带有data字段
                        if (fileContent.has("data")) {
                            // The "data" value must be JSON text stored as a string; it is parsed
                            // again on every lookup.
                            JSONObject dataObject = new JSONObject(fileContent.getString("data"));
                            if(dataObject.has(configKey)){
                                return dataObject.getString(configKey);
                            }else{
                                WxLog.e(TAG,"1: No value for "+ configKey);
                            }
                        } else {
                            if(fileContent.has(configKey)){
                                return fileContent.getString(configKey);
                            }else{
                                WxLog.e(TAG,"2: No value for "+configKey);
                            }
                        }
                    } catch (JSONException e) {
                        WxLog.e(TAG, e.getMessage(), e);
                    }
                }else if (!configCache.containsKey(lid)) {
                    WxLog.e(TAG, "configCache not contain " + lid+" "+configKey);
                } else {
                    WxLog.e(TAG, "configCache not contain " + fileName
                            +" "+configKey+" "+configCache.get(lid).size());
                }
            }
        }
        return null;
    }

    /**
     * im_common and im_android always match. Other names must start with the current app's prefix:
     * wx for id 2, tb for 3, qn for 1 and 164738, and im for any other id. Example: app id 3
     * accepts tb_android and rejects wx_android.
     */
    private static boolean checkAppMatch(String fileName) {
        if (fileName.equals(ConfigConstants.ConfigFileName.IM_COMMON) || fileName
                .equals(ConfigConstants.ConfigFileName.IM_ANDROID)) {
            return true;
        }
        String preFix = "im";
        switch (IMChannel.getAppId()) {
            case 2:
                preFix = "wx";
                break;
            case 3:
                preFix = "tb";
                break;
            case 1:
            case 164738:
                preFix = "qn";
                break;
        }
        return fileName.startsWith(preFix);
    }

    /**
     * Returns silently for files that fail checkAppMatch. Otherwise it updates the cache, then
     * persists, then notifies.
     */
    public static void saveConfig(String lid, String fileName, JSONObject content) {
        if (!checkAppMatch(fileName)) {
            return;
        }
        if(configCache==null){
            configCache=new ConcurrentHashMap<>();
        }
        // An existing map for this lid is changed in place; a new map is inserted only when the
        // lid has none.
        HashMap<String, JSONObject> hashMapLocal = configCache.containsKey(lid)?configCache.get(lid):new HashMap<String, JSONObject>();
        hashMapLocal.put(fileName,content);
        if (!configCache.containsKey(lid)) {
            configCache.put(lid, hashMapLocal);
        }
        // apply writes asynchronously, but the memory cache was updated above, so reads made
        // straight after this call already see the new content.
        IMPrefsTools.getPreferences(SysUtil.sApp, ConfigConstants.CONFIG_SP_NAME).edit()
                .putString(lid + fileName, content.toString()).apply();
        notifyConfigChanged(lid,fileName);
    }

    /**
     * Copies the file's top-level values as strings. Returns null when the cache is unset, the
     * file isn't cached, or reading a value throws.
     */
    private static HashMap<String, String> getConfigs(String lid, String fileName) {
        HashMap<String, String> configs = null;
        if (configCache == null) {
            return null;
        } else {
            if(configCache.containsKey(lid) && configCache.get(lid).containsKey(fileName)) {
                JSONObject fileContent = configCache.get(lid).get(fileName);
                try {
                    configs = new HashMap<>();
                    Iterator<String> keys = fileContent.keys();
                    while (keys.hasNext()){
                        String key = keys.next();
                        String value = fileContent.getString(key);
                        configs.put(key, value);
                    }
                } catch (JSONException e) {
                    configs=null;
                }
            }
        }
        return configs;
    }

    /**
     * The event carries all top-level values of the saved file, not only the changed ones; the map
     * can be null.
     */
    private static void notifyConfigChanged(String lid, String fileName) {
        HashMap<String, String> changedConfigs = getConfigs(lid, fileName);
        ConfigEvent event = new ConfigEvent(fileName, changedConfigs);
        ConfigCenter.getInstance().post(event,lid);
    }

}
