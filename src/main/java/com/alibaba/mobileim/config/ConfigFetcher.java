/*
 * Requests config files from the server over SocketChannel and passes each returned file to
 * ConfigManager.saveConfig, which caches it, persists it and notifies its listeners. The no-list
 * getAllConfig fetches every name in ConfigFileName, but only when the request_interval config has
 * elapsed since the last accepted response. The list variant fetches the given names at once. Both
 * build a request key from the account and the name list and keep it in requestCache until the
 * callback's onSuccess or onError removes it, so an identical request is not sent twice while one
 * is pending. Timestamps are kept in the "Cloud_Config" preferences under account-prefixed keys.
 */
package com.alibaba.mobileim.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.ApplicationBuildInfo;
import com.alibaba.wxlib.util.SysUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取配置信息
 */
public class ConfigFetcher {

    /**
     * Suffix of the account-scoped preference key that holds when a response was last accepted;
     * the stored key is account + "lrt".
     */
    private static final String LAST_REQUEST_TIME = "lrt";
    private final static String TAG = "ConfigFetcher";
    private static volatile ConfigFetcher configFetcher;
    private SharedPreferences sharedPreferences;
    /**
     * Filled once from ConfigFileName by getAllConfigKeys and reused by later default fetches.
     */
    private List<String> configKeyList;
    /**
     * Request keys (account concatenated with the list's toString) whose responses have not yet
     * arrived.
     */
    private Set<String> requestCache;

    /**
     * SysUtil.sApp must already be set when getInstance is first called, or this constructor
     * fails.
     */
    private ConfigFetcher(){
        sharedPreferences = SysUtil.sApp.getSharedPreferences("Cloud_Config", Context.MODE_PRIVATE);
    }

    public static ConfigFetcher getInstance(){
        if(configFetcher==null){
            synchronized (ConfigFetcher.class){
                if(configFetcher == null){
                    configFetcher = new ConfigFetcher();
                }
            }
        }
        return configFetcher;
    }

    /**
     * Skips the interval check. Returns without sending when the list is null or empty, or when
     * the same account and list are already pending. Example: account "a" with [im_common] gives
     * request key "a[im_common]".
     */
    public void getAllConfig(EgoAccount egoAccount,List<String> configList) {
        if(configList==null||configList.size()==0){
            WxLog.e(TAG,"getAllConfig configKeyList is null");
            return;
        }
        if(requestCache==null){
            requestCache=new HashSet<>();
        }
        String requestKey = egoAccount.getAccount().concat(configList.toString());
        synchronized (requestCache) {
            if (requestCache.contains(requestKey)) {
                return;
            } else {
                requestCache.add(requestKey);
            }
        }
        JSONObject jsonObject=buildReqData(egoAccount,configList);
        if (jsonObject != null) {
            SocketChannel.getInstance().reqCascSiteApp(egoAccount,
                                                       new ConfigFetchCallback(egoAccount.getAccount(),
                                                                               requestKey),
                                                       jsonObject.toString(),
                                                       "userproperty",
                                                       10);
        }
    }

    public void getAllConfig(EgoAccount egoAccount) {
        //未保存有效配置，或距离上次请求时间已经超过归定时间，需要重新请求
        long lastRequestTime = getTimeStamp(egoAccount.getAccount(), LAST_REQUEST_TIME);

        String interValStr = ConfigManager.getConfig(egoAccount.getAccount(), ConfigConstants.ConfigKeys.REQUEST_INTERVAL);
        int requestIntervalSecond=0;
        // Example: "600" requires 600000 ms since the last accepted response. Null, empty or
        // non-digit values leave the interval at 0.
        if(!TextUtils.isEmpty(interValStr)&& TextUtils.isDigitsOnly(interValStr)){
            requestIntervalSecond=Integer.parseInt(ConfigManager.getConfig(egoAccount.getAccount(), ConfigConstants.ConfigKeys.REQUEST_INTERVAL));
        }
        if (System.currentTimeMillis() - lastRequestTime >= requestIntervalSecond * 1000) {
            if(configKeyList==null){
                configKeyList = new ArrayList<>();
            }
            // Fills configKeyList only when it is still empty.
            getAllConfigKeys(configKeyList);
            if(requestCache==null){
                requestCache=new HashSet<>();
            }
            //避免重复请求
            String requestKey = egoAccount.getAccount().concat(configKeyList.toString());
            synchronized (requestCache) {
                if (requestCache.contains(requestKey)) {
                    return;
                } else {
                    requestCache.add(requestKey);
                }
            }
            JSONObject jsonObject=buildReqData(egoAccount,configKeyList);
            if (jsonObject != null) {
                SocketChannel.getInstance().reqCascSiteApp(egoAccount,
                                                           new ConfigFetchCallback(egoAccount.getAccount(),
                                                                                   requestKey),
                                                           jsonObject.toString(),
                                                           "userproperty",
                                                           10);
            }
        }
    }

    /**
     * 请求协议例子：
     * </br>{
     * "param":[
     * {"master":false,"type":1,"property":"im_common","timestamp":0,"charset":"utf-8"}
     * ],
     * "appid":1,
     * "devtype":1,
     * "version":"5.1.1",
     * "method":"get"
     * }
     *
     */
    private JSONObject buildReqData(EgoAccount egoAccount,List<String> configKeyList) {
        JSONObject jsonObject;
        // An empty list yields null, and the caller then sends nothing.
        if (configKeyList.size() == 0) {
            WxLog.d(TAG, "buildReqData: configKeyList is empty!");
            return null;
        } else {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("appid", IMChannel.getAppId());
                jsonObject.put("devtype", WXType.WXDevType.androidphone.getValue());
                jsonObject.put("version", ApplicationBuildInfo.getAppVersionName());
                jsonObject.put("method", "get");
                JSONArray paramsArray = new JSONArray();
                // Each name becomes one param entry carrying its stored timestamp, which is 0 when
                // nothing is saved under account + name.
                for (String configKey : configKeyList) {
                    long timeStamp = getTimeStamp(egoAccount.getAccount(), configKey);
                    JSONObject param = new JSONObject();
                    param.put("master", false);
                    param.put("type", 1);
                    param.put("property", configKey);
                    param.put("timestamp", timeStamp);
                    param.put("charset", "utf-8");
                    paramsArray.put(param);
                }
                jsonObject.put("param", paramsArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Adds the value of every String field of ConfigFileName. Interface fields are static, so
     * field.get(null) works. Does nothing once the list has entries, so the names are gathered
     * only once.
     */
    private void getAllConfigKeys(List<String> configKeyList){
        if(configKeyList.size()<=0){
            Field[] declaredFields = ConfigConstants.ConfigFileName.class.getDeclaredFields();
            try {
                for (Field field : declaredFields) {
                    field.setAccessible(true);
                    if (field.getType() == String.class) {
                        Object o = field.get(null);
                        if (o instanceof String) {
                            configKeyList.add((String) o);
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keys are the account concatenated with the name; for example "a" and "im_common" give
     * "aim_common".
     */
    private long getTimeStamp(String lid, String configKey) {
        return sharedPreferences.getLong(lid + configKey, 0L);
    }

    private void saveTimeStamp(String lid,String configKey,long timeStamp){
        sharedPreferences.edit().putLong(lid+configKey,timeStamp).apply();
    }

    /**
     * <br/>返回协议例子:[{"retcode":0,"property":"wx_android","data":"{\"enable_dynamic_card\":\"1\"}"},
     *                  {"retcode":0,"property":"im_common","data":"{\"CLOUD_REQUEST_BUG_FIX1\":\"1\",\"im_test\":\"1,2,3\",\"enable_dynamic_card\":\"0\"}"},
     *                  {"retcode":110,"property":"im_android","data":"{\"d_unveil_ability\":\"0\"}"}
     *                 ]
     */
    private class ConfigFetchCallback implements IWxCallback {

        /**
         * Account the fetched files are saved under, and the key to remove from requestCache when
         * the request ends.
         */
        private String lid;
        private String requestKey;

        public ConfigFetchCallback(String lid,String requestKey){
            this.lid = lid;
            this.requestKey=requestKey;
        }

        /**
         * Frees the request key before parsing, so a failed parse doesn't block later identical
         * requests. Expects result[0] to be a CascRspSiteApp whose data is a JSON array like the
         * example above.
         */
        @Override
        public void onSuccess(Object... result) {
            synchronized (requestCache){
                requestCache.remove(requestKey);
            }
            CascRspSiteApp cascRspSiteApp = (CascRspSiteApp) result[0];
            String resultStr = cascRspSiteApp.getRspData();
            if(TextUtils.isEmpty(resultStr)){
                WxLog.e(TAG,"ConfigFetchCallback onSuccess: resultStr is null");
               return;
            }else{
                try {
                    JSONArray dataArray = new JSONArray(resultStr);
                    //保存拉取配置的时间戳（默认时间戳）
                    long fetchTimeStamp=0;
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jsonObject=dataArray.getJSONObject(i);
                        if(jsonObject.has("retcode")){
                            int retCode=jsonObject.getInt("retcode");
                            // Only entries with retcode 0 or 110 are used; entries with any other
                            // code, or with no retcode, are skipped. All three entries in the
                            // example above qualify.
                            if(retCode == 0 || retCode == 110){
                                if(jsonObject.has("property")&&jsonObject.has("data")) {
                                    String fileName = jsonObject.getString("property");
                                    String data = jsonObject.getString("data");
                                    // An accepted entry with empty data is skipped before the
                                    // timestamp step below.
                                    if(TextUtils.isEmpty(data)){
                                        continue;
                                    }
                                    // data is a JSON string nested inside the entry and is parsed
                                    // separately. A malformed one throws a JSONException, which
                                    // ends the loop and leaves the later entries unsaved.
                                    JSONObject dataObject = new JSONObject(data);
                                    ConfigManager.saveConfig(lid, fileName, dataObject);
                                }
                                // The last-request time is written once per response, at the first
                                // accepted entry, and getAllConfig measures its interval from it.
                                if(fetchTimeStamp==0) {
                                    fetchTimeStamp = System.currentTimeMillis();
                                    saveTimeStamp(lid, LAST_REQUEST_TIME, fetchTimeStamp);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    WxLog.e(TAG,"ConfigFetchCallback: ",e);
                }
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        /**
         * Frees the key so a later call can retry. The last-request time is not updated, so the
         * next default fetch is not held back by the interval.
         */
        @Override
        public void onError(int code, String info) {
            WxLog.e(TAG,"ConfigFetchCallback: code-" + code + ", info-" + info);
            synchronized (requestCache) {
                requestCache.remove(requestKey);
            }
        }
    }

}
