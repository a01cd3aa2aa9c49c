package com.alibaba.tcms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.action.param.CallTcmsParam;
import com.alibaba.tcms.client.ResultMessage;
import com.alibaba.tcms.client.ServiceChooseHelper;
import com.alibaba.tcms.env.TcmsEnvType;
import com.alibaba.tcms.hwpush.HWBroadcastReceiver;
import com.alibaba.tcms.hwpush.HWPushPluginFactoryManager;
import com.alibaba.tcms.hwpush.interfacex.IHuaweiPushManager;
import com.alibaba.tcms.hwpush.interfacex.IHuaweiPushPluginFactory;
import com.alibaba.tcms.mipush.MiPushPluginFactoryManager;
import com.alibaba.tcms.mipush.interfacex.IMiPushManager;
import com.alibaba.tcms.mipush.interfacex.IMiPushPluginFactory;
import com.alibaba.tcms.notice.NotificationAppConfig;
import com.alibaba.tcms.parser.TCMResultParser;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.vconn.ChannelConnectionListener;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.store.PersistManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.EMUICheckUtil;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.IWxCallback;
import com.alibaba.wxlib.util.MIUICheckUtil;
import com.alibaba.wxlib.util.SysUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A process-wide singleton whose instance fields hold the enable flags and plugin managers, while
 * appKey and extraInfo are static and shared by every caller in the process.
 */
public class XPushManager implements IPushManager,DumpCenter.IDumpListener {
   private static final String TAG = "XPushManager";
    private static final String XPUSH_CONFIG = "XPushConfigs";
    /**
     * Created lazily by getInstance under the class lock; the private constructor keeps other code
     * from making a second instance.
     */
    private static XPushManager instance;
    /**
     * Shared fallback results, returned whenever the service gives no message, an empty reply or
     * an unparseable one; because the same objects go to every caller, callers must not modify
     * them.
     */
    private static TCMResult<String> emptyStringResult = new TCMResult<>();
    private static TCMResult<Boolean> emptyBooleanResult = new TCMResult<>();

    /**
     * Set by getDeviceId only once a non-empty id is found, so an empty read is retried from
     * storage on each later call.
     */
    private String deviceId;
    /**
     * Set by init and read by nearly every request; while it is empty, requests return a fresh
     * result with code 98 and never contact the service.
     */
    public static String appKey;
    private boolean inited;

    /**
     * Grows through addExtraInfo as "info;" pieces and is attached to each commitEvent Intent when
     * non-empty.
     */
    public static StringBuffer extraInfo;

    /**
     * Filled from application meta-data by initMiPushParam() unless already set through
     * initMiPushParam(String, String).
     */
    private String miPushAppId;
    private String miPushAppKey;
    /**
     * Both plugin managers are reassigned by hasMiPushModule or hasHwPushModule on every check, so
     * they hold whatever the factory returned most recently and stay null until a check finds a
     * factory.
     */
    private IMiPushManager miPushManager;
    private IHuaweiPushManager hwPusManager;

    /**
     * Holds clientId concatenated with the token value for updates still awaiting a callback;
     * updateDeviceToken skips a key already present and removes it in onSuccess or onError.
     */
    private Set<String> updateDeviceTokenCache = new HashSet<>();

    /**
     * pushEnable is loaded in init from the "XPushConfigs" preferences under "enableXPush", with
     * the current field as default; nothing in this class writes it back, so toggles last only for
     * the process. hwPushEnable starts false, so the HW token is sent blank until enableHWPush
     * runs.
     */
    private boolean pushEnable = true;
    private boolean hwPushEnable = false;
    private boolean xmPushEnable = true;


    private XPushManager() {
    }

    public static synchronized XPushManager getInstance() {
        if (instance == null) {
            instance = new XPushManager();
        }
        return instance;
    }

    private void checkContext() {
    }

    /**
     * Resolves the device id under the instance lock: the cached field first, then the persisted
     * "push_device_id_key_v1" string, keeping only the part before the first "___". Example: a
     * stored "abc___123" yields "abc". Returns "" when nothing is stored, and that empty value is
     * not cached.
     */
    public String getDeviceId() {
        synchronized (this) {
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            String value = PersistManager.getInstance().getString(SysUtil.sApp,
                    "push_device_id_key_v1", "");
            if (!TextUtils.isEmpty(value)) {
                String[] values = value.split("___");
                if(values != null && values.length > 0){
                    deviceId = values[0];
                    return deviceId;
                }
            }
            return "";
        }
    }

    /**
     * Returns the client id for the static appKey; it blocks and refuses the main thread, and runs
     * under the instance lock so concurrent callers queue. A cached id is used only when it and
     * the device id are both longer than 8 characters and share their first 8; e.g. cid
     * "a1b2c3d4xyz" with did "a1b2c3d4qqq" returns at once, otherwise the service is asked.
     */
    @Override
    public TCMResult<String> getClientId() {
        synchronized (this) {
            WxLog.d(TAG, "getClientId()");
            checkContext();
            throwIfOnMainThread();
            TCMResult<String> result = emptyStringResult;

           // Without an app key a new result with code 98 is returned, and neither the preferences
           // nor the service are touched.
           if(TextUtils.isEmpty(appKey)) {
                result = new TCMResult<String>();
                WxLog.d(TAG, "getClientId(), appKey is empty!");
                result.setCode(98);

            } else {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp);
                String clientId = preferences.getString("push_client_id_key_" + appKey, "");

                if (!TextUtils.isEmpty(clientId)) {
                    WxLog.i(TAG, "get client id from preferences:" + clientId + " appkey:" + appKey);
                    String did = getDeviceId();
                    // When either id is 8 characters or shorter this cache check is skipped
                    // entirely and the service is always called.
                    if(clientId.length() > 8 && did.length() > 8){
                        if (clientId.substring(0,8).equals(did.substring(0,8))) {
                            result = new TCMResult<String>();
                            result.setCode(0);
                            result.setData(clientId);
                            return result;
                        }else {
                            WxLog.d(TAG, "cid和did前缀不一样");
                        }
                    }

                }

                // The request carries only the app key; a null message or empty reply leaves
                // result as the shared empty result.
                ResultMessage message = callPushService(new CallTcmsParam(appKey).toString(), "xpushnative://xpush/getClientId");
                if (null != message) {
                    String value = message.getResult();
                    if (!TextUtils.isEmpty(value)) {
                        result = new TCMResultParser<String>() {
                            @Override
                            protected String convertData(Object data) {
                                return data != null ? data.toString() : null;
                            }
                        }.unPackData(value);

                        if (result == null) {
                            result = emptyStringResult;
                        }
                        // On success the new id is written to the preferences and then compared
                        // with the device id; a prefix mismatch, or a short id while a device id
                        // exists, blanks the stored entry and returns the shared empty result
                        // instead. Both outcomes are reported to AppMonitorWrapper.
                        if (result.isSuccess()) {
                            SharedPreferences.Editor e = preferences.edit();
                            e.putString("push_client_id_key_" + appKey, result.getData());
                            WxLog.d(TAG, "getClientId()->did:" + getDeviceId() + ", cid:" + result.getData());
                            if(result.getData().length() > 8 && getDeviceId().length() > 8) {
                                if (result.getData().substring(0,8).equals(getDeviceId().substring(0,8))) {
                                    AppMonitorWrapper.alarmCommitSuccess("XPush", "XPushIds");
                                } else {
                                    AppMonitorWrapper.alarmCommitFail("XPush", "XPushIds","-1","did和cid前缀不一致");
                                    result = emptyStringResult;
                                    e.putString("push_client_id_key_" + appKey, "");

                                }
                            }else if(!TextUtils.isEmpty(getDeviceId())){
                                AppMonitorWrapper.alarmCommitFail("XPush", "XPushIds","-2","did:" +getDeviceId() +"或者cid:" + result.getData() +"为空!");
                                result = emptyStringResult;
                                e.putString("push_client_id_key_" + appKey, "");

                            }
                            // commit writes synchronously, so the stored id, or its blanking, is
                            // on disk before the result returns.
                            e.commit();


                        }
                    }
                }
            }
            return result;
        }
    }



    /**
     * Sends the tags as str1 to the setTags URI and parses a boolean reply, with the rules shared
     * by every blocking request here: the main thread throws, an empty appKey gives code 98, and a
     * missing or empty reply gives the shared empty result.
     */
    @Override
    public TCMResult<Boolean> setTag(String tags){
        checkContext();
        throwIfOnMainThread();
        TCMResult<Boolean> result = emptyBooleanResult;

        if(TextUtils.isEmpty(appKey)) {
            result = new TCMResult<Boolean>();
            result.setCode(98);
        } else {
            CallTcmsParam param = new CallTcmsParam(appKey);
            param.str1 = tags;
            ResultMessage message = callPushService(param.toString(),
                    "xpushnative://xpush/setTags");


            if (null != message) {
                String resultStr = message.getResult();

                if (!TextUtils.isEmpty(resultStr)) {
                    result = new TCMResultParser<Boolean>() {
                        @Override
                        protected Boolean convertData(Object data) {
                            // Any text other than "true", ignoring case, parses as false under
                            // Boolean.parseBoolean; a null payload leaves the data null.
                            return data != null ? Boolean.parseBoolean(data.toString()) : null;
                        }
                    }.unPackData(resultStr);

                    if (result == null) {
                        result = emptyBooleanResult;
                    }
                }
            }
        }
        return result;
    }




    /**
     * Same request pattern as setTag, with the alias as str1 and the bindAlias URI.
     */
    public TCMResult<Boolean> bindAlias(String alias){
        checkContext();
        throwIfOnMainThread();
        TCMResult<Boolean> result = emptyBooleanResult;

       if(TextUtils.isEmpty(appKey)) {
            result = new TCMResult<Boolean>();
            result.setCode(98);
        } else {
            CallTcmsParam param = new CallTcmsParam(appKey);
            param.str1 = alias;
            ResultMessage message = callPushService(param.toString(),
                    "xpushnative://xpush/bindAlias");

         if (null != message) {
                String resultStr = message.getResult();

                if (!TextUtils.isEmpty(resultStr)) {
                    result = new TCMResultParser<Boolean>() {
                        @Override
                        protected Boolean convertData(Object data) {
                            return data != null ? Boolean.parseBoolean(data.toString()) : null;
                        }
                    }.unPackData(resultStr);

                    if (result == null) {
                        result = emptyBooleanResult;
                    }
                }
            }
        }
        return result;
    }




    /**
     * Same request pattern as bindAlias, against the unbindAlias URI.
     */
    public TCMResult<Boolean> unbindAlias(String alias){
        checkContext();
        throwIfOnMainThread();
        TCMResult<Boolean> result = emptyBooleanResult;

       if(TextUtils.isEmpty(appKey)) {
            result = new TCMResult<Boolean>();
            result.setCode(98);
        } else {
            CallTcmsParam param = new CallTcmsParam(appKey);
            param.str1 = alias;
            ResultMessage message = callPushService(param.toString(),
                    "xpushnative://xpush/unbindAlias");

           if (null != message) {
                String resultStr = message.getResult();

                if (!TextUtils.isEmpty(resultStr)) {
                    result = new TCMResultParser<Boolean>() {
                        @Override
                        protected Boolean convertData(Object data) {
                            return data != null ? Boolean.parseBoolean(data.toString()) : null;
                        }
                    }.unPackData(resultStr);

                    if (result == null) {
                        result = emptyBooleanResult;
                    }
                }
            }
        }
        return result;
    }




    /**
     * Blocking form: returns the service's ResultMessage or null, and every caller treats null as
     * no answer.
     */
    private ResultMessage callPushService(String param, String uri) {
        return VConnManager.getInstance().callPushService(param, uri);
    }

    /**
     * Callback form used for token updates; the outcome arrives through the IWxCallback instead of
     * a return value.
     */
    private void callPushService(String param, String uri, IWxCallback callback) {
        VConnManager.getInstance().callPushService(param, uri, callback);
    }

    /**
     * Replaces the listener that init registered with TCMListenerManager.
     */
    public void setPushListener(PushListener listener) {
        TCMListenerManager.getInstance().setTcmListener(listener);
    }

    /**
     * Runs once until recycle resets inited; later calls return at once, even with a different
     * appKey. The static appKey is set before anything reads it and inited is set last, so if a
     * step throws, the next call runs init again.
     */
    @Override
    public void init(Context context, String appKey,final PushListener listener) {
        if (inited) {
            return;
        }
        XPushManager.appKey = appKey;
        SharedPreferences preferences = IMPrefsTools.getPreferences(SysUtil.sApp, XPUSH_CONFIG);
        pushEnable = preferences.getBoolean("enableXPush", pushEnable);
        int appIcon = context.getApplicationInfo().icon;
        // hasMiPushModule also assigns miPushManager, which the delayed task below relies on.
        // Registration waits 8000 ms on the main looper, and initMiPushParam() only fills empty
        // values, so ids given earlier through initMiPushParam(String, String) take precedence.
        if ((MIUICheckUtil.isMIUI()) && hasMiPushModule()) {
            WxLog.d(TAG, "MIUI手机，注册小米push");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (miPushManager != null && miPushManager.isSupportMiPush()) {
                        initMiPushParam();
                    }
                    // Without both ids the registration is skipped and only an error is logged.
                    if (TextUtils.isEmpty(miPushAppKey)
                            || TextUtils.isEmpty(miPushAppId)) {
                        if (MIUICheckUtil.isMIUI()) {
                            WxLog.e(TAG, "用户没有在AndroidManifest中填写小米push的appKey和appId");
                        }
                        return;
                    }
                    WxLog.d(TAG, "miPushAppKey:" + miPushAppKey + ", miPushAppId:"
                            + miPushAppId);
                    if (miPushManager != null) {
                        miPushManager.setDebug(SysUtil.isDebug());
                        miPushManager.init(context, miPushAppId, miPushAppKey, appKey);
                    }
                }
            }, 8000);
        } else if (SysUtil.isDebug()) {
            WxLog.d(TAG, "非MIUI手机，不注册小米push");
        }

        if (isSupportGoogleService(context)) {
        }

        // hasHwPushModule assigns hwPusManager before isSupportHWPush is asked. After 8000 ms two
        // local receivers are registered for the token and message actions, and hwPusManager.init
        // runs on the thread pool rather than the main thread.
        if(EMUICheckUtil.isEMUI() && hasHwPushModule()){
            if(hwPusManager != null && hwPusManager.isSupportHWPush()){
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocalBroadcastManager.getInstance(context).registerReceiver(new HWBroadcastReceiver(), new IntentFilter("com.alibaba.hwpush.action_token"));
                        LocalBroadcastManager.getInstance(context).registerReceiver(new HWBroadcastReceiver(), new IntentFilter("com.alibaba.hwpush.action_msg"));
                        WxLog.i(TAG, "华为手机，注册华为Push");
                        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                            @Override
                            public void run() {
                                hwPusManager.init(context);
                            }
                        });
                        
                    }
                }, 8000);
            }
        }
        // The application's own icon becomes the notification icon until setNoticeAppIcon is
        // called again.
        setNoticeAppIcon(appIcon);

        // Only connection failures reach the caller, as onServiceStatus(false); a successful
        // connection reports nothing here.
        VConnManager.getInstance().init(context, appKey, new ChannelConnectionListener() {
            @Override
            public void channelConnectSuccess() {
            }

            @Override
            public void channelConnectFails() {
                if(listener != null){
                    listener.onServiceStatus(false);
                }
            }
        });
        TCMListenerManager.getInstance().setTcmListener(listener);
        inited = true;
    }

    /**
     * Stops the service chosen by ServiceChooseHelper and clears inited so init can run again;
     * appKey and the enable flags are kept.
     */
    public void recycle() {
        if (inited) {
            ServiceChooseHelper.stopService(SysUtil.sApp);
            inited = false;
        }
    }

    /**
     * Shared body of enablePush and disablePush: sends the flag as bool1 to the setAppStauts URI
     * and parses the boolean reply with the same fallbacks as setTag.
     */
    private TCMResult<Boolean> enablePush(boolean enable){
        checkContext();
        throwIfOnMainThread();
        TCMResult<Boolean> result = emptyBooleanResult;

        if(TextUtils.isEmpty(appKey)) {
            result = new TCMResult<Boolean>();
            result.setCode(98);
        } else {
            CallTcmsParam param = new CallTcmsParam(appKey);
            param.bool1 = enable;
            ResultMessage message = callPushService(param.toString(),
                    "xpushnative://xpush/setAppStauts");

            if (null != message) {
                String resultStr = message.getResult();

                if (!TextUtils.isEmpty(resultStr)) {
                    result = new TCMResultParser<Boolean>() {
                        @Override
                        protected Boolean convertData(Object data) {
                            return data != null ? Boolean.parseBoolean(data.toString()) : null;
                        }
                    }.unPackData(resultStr);

                    if (result == null) {
                        result = emptyBooleanResult;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Same request pattern as setTag, against the unsetTag URI.
     */
    @Override
    public TCMResult<Boolean> unsetTag(String tags){
        checkContext();
        throwIfOnMainThread();
        TCMResult<Boolean> result = emptyBooleanResult;

        if(TextUtils.isEmpty(appKey)) {
            result = new TCMResult<Boolean>();
            result.setCode(98);
        } else {
            CallTcmsParam param = new CallTcmsParam(appKey);
            param.str1 = tags;
            ResultMessage message = callPushService(param.toString(),
                    "xpushnative://xpush/unsetTag");

            if (null != message) {
                String resultStr = message.getResult();

                if (!TextUtils.isEmpty(resultStr)) {
                    result = new TCMResultParser<Boolean>() {
                        @Override
                        protected Boolean convertData(Object data) {
                            return data != null ? Boolean.parseBoolean(data.toString()) : null;
                        }
                    }.unPackData(resultStr);

                    if (result == null) {
                        result = emptyBooleanResult;
                    }
                }
            }
        }

        return result;
    }




    /**
     * Sends the current static appKey as the payload.
     */
    TCMResult<Boolean> unRegClientId(){
        return unRegClientId(appKey);
    }

    /**
     * Unlike the other requests, the string goes out as given rather than wrapped in
     * CallTcmsParam; the appKey check still applies and gives code 98 when appKey is empty.
     */
    TCMResult<Boolean> unRegClientId(String clientId){
        WxLog.i(TAG, "unRegClientId for:" + clientId);
        checkContext();
        throwIfOnMainThread();
        TCMResult<Boolean> result = emptyBooleanResult;

       if(TextUtils.isEmpty(appKey)) {
            result = new TCMResult<Boolean>();
            result.setCode(98);
        } else {
            ResultMessage message = callPushService(clientId,
                    "xpushnative://xpush/unregClientId");

            if (null != message) {
                String resultStr = message.getResult();

                if (!TextUtils.isEmpty(resultStr)) {
                    result = new TCMResultParser<Boolean>() {

                        @Override
                        protected Boolean convertData(Object data) {
                            return data != null ? Boolean.parseBoolean(data.toString()) : null;
                        }
                    }.unPackData(resultStr);

                    if (result == null) {
                        result = emptyBooleanResult;
                    }
                }
            }
        }
        return result;
    }




    /**
     * These getters read extras from a delivered Intent; missing keys give null, and getMessageId
     * gives 0.
     */
    @Override
    public String getMessageType(Intent intent) {
        return intent.getStringExtra("xpush_type");
    }

    public long getMessageId(Intent intent){
        return intent.getLongExtra("xpush_msg_id", 0);
    }

    @Override
    public String getMessage(Intent intent) {
        return intent.getStringExtra("xpush_data");
    }

    @Override
    public String getMessageSign(Intent intent) {
        return  intent.getStringExtra("xpush_msg_sign");
    }

    @Override
    public TCMResult<Boolean> enablePush(){
        return enablePush(true);
    }

    @Override
    public TCMResult<Boolean> disablePush(){
        return  enablePush(false);
    }

    /**
     * Acts only on a change of state: enabling sends the current token, disabling sends a blank
     * one through unbindDeviceToken, and repeated calls do nothing.
     */
    public void enableXPush() {
        if (!pushEnable) {
            pushEnable = true;
            updateDeviceToken();
        }
    }
    public void disableXPush() {
        if (pushEnable) {
            pushEnable = false;
            unbindDeviceToken();
        }
    }

    /**
     * Both notice setters write static fields of NotificationAppConfig, so they affect every user
     * of that class in the process.
     */
    @Override
    public void setNoticeAppIcon(int appIcon) {
        NotificationAppConfig.appIcon = appIcon;
    }

    @Override
    public void setNoticeSound(int appNoticeSound) {
        NotificationAppConfig.appNoticeSound = appNoticeSound;
    }

    /**
     * Guards every blocking call by comparing the current thread's Looper with the main Looper, so
     * a background thread with no Looper passes.
     */
    private void throwIfOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("TCMSManager must be invoked not in the main thread.");
        }
    }

    /**
     * Asks the service for its clock and falls back to System.currentTimeMillis(); a failed, empty
     * or non-positive reply keeps the local time, e.g. a reply of 0 returns the device clock.
     */
    @Override
    public long getServiceTime() {
        throwIfOnMainThread();

        long result = System.currentTimeMillis();
        ResultMessage message = callPushService(null,
                "xpushnative://xpush/getServiceTime");

        if (null != message) {
            String value = message.getResult();
            if (!TextUtils.isEmpty(value)) {
                TCMResult<Long> ret = new TCMResultParser<Long>() {

                    @Override
                    protected Long convertData(Object data) {
                        return data != null ? Long.parseLong(data.toString()) : null;
                    }
                }.unPackData(value);

                if (ret == null) {
                    ret = new TCMResult<Long>();
                }
                if (ret.isSuccess()) {
                    Long v = ret.getData();
                    if (v > 0) {
                        result = v;
                    }
                }
            }
        }

        return result;
    }




    /**
     * Runs on WXThreadPoolMgr and discards the reply, so it skips throwIfOnMainThread; the value
     * is sent as its decimal string.
     */
    public void setDebug(final int value) {
        WXThreadPoolMgr.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callPushService("" + value, "xpushnative://xpush/setDebug");
            }
        });
    }




    /**
     * Sends the enum ordinal as a string on the thread pool, then at once clears the default
     * SharedPreferences on the calling thread. That drops every cached client id, so the next
     * getClientId() asks the service. The clear does not wait for the posted request.
     */
    public void switchEnv(TcmsEnvType envType) {
        final int ordinal = envType.ordinal();
        WXThreadPoolMgr.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callPushService("" + ordinal, "xpushnative://xpush/switchEnv");
            }
        });
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp);
        SharedPreferences.Editor e = sp.edit();
        e.clear();
        e.commit();
    }




    /**
     * Asks the service to upload its log file from the thread pool; the reply is ignored.
     */
    public void uploadLogFile(){
        WXThreadPoolMgr.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callPushService("", "xpushnative://xpush/fileLogUpload");
            }

        });

    }



    /**
     * Static and synchronized on the class so concurrent appends don't interleave; each piece ends
     * with ";", so "a" then "b" gives "a;b;".
     */
    public static synchronized void addExtraInfo(String info){
        if(extraInfo == null){
            extraInfo = new StringBuffer();
        }
        extraInfo.append(info).append(";");
    }



    /**
     * 提交事件接口。
     * @param type 事件类型ID
     * @param eventId 事件ID
     * @param page 页面
     * @param arg1 参数1
     * @param arg2 参数2
     * @param arg3 参数3
     * @param extra 扩展参数
     * @param withReport 是否立即上报
     * @param appCode 业务方提供的标识
     */
    public void commitEvent(int type, String eventId, String page, String arg1, String arg2, String arg3, Properties extra,
                            boolean withReport, String appCode) {
        // Sends the event as Intent extras rather than through VConnManager; a null page or arg
        // becomes "", and appCode, extraInfo and the signature are added only when non-empty.
        throwIfOnMainThread();
        Intent intent = new Intent();
        intent.putExtra("command", "xpushnative://xpush/userTrackEvent?null");
        intent.putExtra("log_type",type);
        intent.putExtra("log_event_id",eventId);
        intent.putExtra("log_page",page != null ? page : "");
        intent.putExtra("log_arg1",arg1 != null ? arg1 : "");
        intent.putExtra("log_arg2",arg2 != null ? arg2 : "");
        intent.putExtra("log_arg3",arg3 != null ? arg3 : "");
        if(!TextUtils.isEmpty(appCode)){
            intent.putExtra("log_appkey",appCode);
        }
        intent.putExtra("log_with_report", withReport);
        if(!TextUtils.isEmpty(extraInfo)){
            intent.putExtra("log_extra", extraInfo.toString());
        }
        if(!TextUtils.isEmpty(SysUtil.sSignature)){
            intent.putExtra("log_sig", SysUtil.sSignature);
        }
        // Each Properties key and value is cast to String, so a non-String entry throws
        // ClassCastException; an entry named like a log_ extra overwrites it because entries are
        // added last.
        if(extra != null && !extra.isEmpty()){
            Set<Map.Entry<Object, Object>> set = extra.entrySet();
            Map.Entry<Object, Object> entry;
            for(Iterator<Map.Entry<Object, Object>> iterator = set.iterator(); iterator.hasNext();){
                entry = iterator.next();
                intent.putExtra((String) entry.getKey(),(String) entry.getValue());
            }

        }
        // The target is TCMSService in the package that ServiceChooseHelper picks, which may
        // differ from this app's package.
        String serviceName = ServiceChooseHelper.chooseService(SysUtil.sApp).appname;
        intent.setComponent((new ComponentName(serviceName, TCMSService.class.getName())));
        SysUtil.startServiceSafely(intent);

    }


    /**
     * Both delegate straight to VConnManager.
     */
    public void stopService() {
        VConnManager.getInstance().stopService();
    }

    public void startService() {
        VConnManager.getInstance().startService();
    }

    /**
     * Reads the stored ordinal under "TCMS_ENV", default 0; an ordinal equal to or past the number
     * of constants maps to ONLINE. After switchEnv clears these preferences, the default 0 is
     * read.
     */
    public TcmsEnvType getCurrentEnv() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp);
        int env = sp.getInt("TCMS_ENV", 0);
        return env >= TcmsEnvType.values().length ? TcmsEnvType.ONLINE : TcmsEnvType.values()[env];
    }

    /**
     * Prints only when the first argument equals TAG; the client id shown is the cached preference
     * value, not a fresh service call.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        if (args != null && args.length >= 1 && TAG.equals(args[0])) {
            pw.println("XPushManager Info:");
            pw.println(" appKey:" + appKey);
            pw.println(" did:" + getDeviceId());
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp);
            pw.println(" AppCid:" + sp.getString("push_client_id_key_" + appKey, ""));
        }
    }

    /**
     * Sends the token for the active push source. Only the cached client id from
     * getClientId(String) is used, so nothing is sent before getClientId() has stored one. The
     * work runs on the thread pool because the three-argument update throws on the main thread.
     */
    public void updateDeviceToken() {
        if (!pushEnable) {
            WxLog.d(TAG, "pushEnable is false!");
            return;
        }
        final String clientId = getClientId(appKey);
        if (TextUtils.isEmpty(clientId)) {
            WxLog.d(TAG, "clientId is empty!");
            return;
        }

        WXThreadPoolMgr.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Candidates override in order: the XPush token, then the Mi token under MIUI with
                // the module present, then the HW token under EMUI with the module present. The
                // last match wins, and a disabled vendor sends a blank value.
                DeviceToken token = getXPushToken();

                if (MIUICheckUtil.isMIUI() && hasMiPushModule()) {
                    token = getMiPushToken();
                    if (!xmPushEnable) {
                        token.setValue("");
                    }
                }

                if (EMUICheckUtil.isEMUI() && hasHwPushModule()) {
                    token = getHWPushToken();
                    if (!hwPushEnable) {
                        token.setValue("");
                    }
                }

                // skip if an update for the same client id and token is already in flight
                final String key = clientId+token.getValue();
                // Example: client id "c1" with token "t9" gives key "c1t9"; a second call with the
                // same pair before a callback arrives returns here, while a changed token makes a
                // new key and is sent.
                if (updateDeviceTokenCache.contains(key)) {
                    WxLog.d(TAG, "tokens are updating!");
                    return;
                }
                updateDeviceTokenCache.add(key);

                // Both onSuccess and onError remove the key, so a later update with the same pair
                // can go out again.
                updateDeviceToken(clientId, token, new IWxCallback(){

                    @Override
                    public void onSuccess(Object... result) {
                        updateDeviceTokenCache.remove(key);
                        // The first callback argument is taken as a ResultMessage; a null message
                        // or non-zero code is reported as a failure with that code.
                        ResultMessage msg = (ResultMessage) result[0];
                        if (msg == null || msg.getCode() != 0) {
                            String retCode = msg == null ? "null" : "" + msg.getCode();
                            WxLog.w(TAG, "updateDeviceToken failed,retCode: " + retCode);
                            AppMonitorWrapper.alarmCommitFail("XPUSH",
                                    "XPUSH_UDTOKEN", retCode, "");
                        } else {
                            WxLog.d(TAG, "updateDeviceToken success.");
                            AppMonitorWrapper.alarmCommitSuccess("XPUSH",
                                    "XPUSH_UDTOKEN");
                        }
                    }

                    @Override
                    public void onError(int code, String info) {
                        updateDeviceTokenCache.remove(key);
                        WxLog.w(TAG, "updateDeviceToken failed,retCode: " + code);
                        AppMonitorWrapper.alarmCommitFail("XPUSH",
                                "XPUSH_UDTOKEN", "" + code, "");
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
            }
        });
    }

    /**
     * This sends an empty token for whichever type is selected last. Once EMUICheckUtil reports
     * true, the token is blanked whatever the enable flags say. The Mi token is blanked only when
     * Mi push or push overall is off. The outcome is ignored and there is no de-duplication.
     */
    private void unbindDeviceToken() {
        // Uses the cached client id only; with none cached nothing is sent.
        final String clientId = getClientId(appKey);
        if (TextUtils.isEmpty(clientId)) {
            return;
        }

        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                // Vendors are chosen by ROM check alone here; when a module is missing,
                // getMiPushToken or getHWPushToken returns a token with no fields set.
                DeviceToken token = getXPushToken();
                if (!pushEnable) {
                    token.setValue("");
                }
                if (MIUICheckUtil.isMIUI()) {
                    token = getMiPushToken();
                    if (!xmPushEnable || !pushEnable) {
                        token.setValue("");
                    }
                }
                
                if (EMUICheckUtil.isEMUI()) {
                    token = getHWPushToken();
                    token.setValue("");
                }
                updateDeviceToken(clientId, token, new IWxCallback() {

                    @Override
                    public void onSuccess(Object... result) {
                    }

                    @Override
                    public void onError(int code, String info) {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });


            }
        });


    }

    /**
     * Main-thread calls throw; an empty client id or a null token returns without sending and
     * without invoking the callback. The param carries appKey, the client id as str1 and the
     * token.
     */
    private void updateDeviceToken(String clientId, DeviceToken token, IWxCallback callback) {
        throwIfOnMainThread();

        WxLog.d(TAG, "clientId:" + clientId + ", DeviceToken:" + token);
        if (TextUtils.isEmpty(clientId) || token == null) {
            return;
        }

        CallTcmsParam param = new CallTcmsParam(appKey);
        param.str1 = clientId;
        param.token = token;
        callPushService(param.toString(),
                "xpushnative://xpush/updateDeviceToken", callback);
    }

    /**
     * With the module present, reads the registration id from "push_sp" under the app-key key;
     * only when that is empty and SysUtil.sAPPID is 1 does it fall back to the "id" entry of
     * "MIPUSH". Without the module the token has no cert, type or value. The hasMiPushModule call
     * also replaces miPushManager.
     */
    private DeviceToken getMiPushToken() {
        DeviceToken token = new DeviceToken();

        if (hasMiPushModule()) {
            SharedPreferences sp = IMPrefsTools.getPreferences(SysUtil.sApp,
                    "push_sp");
            String regId = sp.getString("miPush_regId_key_" + appKey, "");
            if (TextUtils.isEmpty(regId) && SysUtil.sAPPID == 1) {
                sp = IMPrefsTools.getPreferences(SysUtil.sApp, "MIPUSH");
                regId = sp.getString("id", "");
            }

            token.setCert("production");
            token.setType(2);
            token.setValue(regId);
        }

        return token;
     }

    /**
     * Type 6 with the cached client id, which is "" when none is stored yet.
     */
    public DeviceToken getXPushToken() {
        // sp 中获取
        String clientId = getClientId(appKey);
        DeviceToken token = new DeviceToken();
        token.setCert("production");
        token.setType(6);
        token.setValue(clientId);
        return token;
    }

    /**
     * Same lookup order as getMiPushToken, using "push_token_key_" and the "HWPUSH" file; sets
     * type 3 and leaves the cert unset.
     */
    public DeviceToken getHWPushToken(){
        DeviceToken token = new DeviceToken();
        if(hasHwPushModule()){
            SharedPreferences sp = IMPrefsTools.getPreferences(SysUtil.sApp,
                    "push_sp");
            String regId = sp.getString("push_token_key_" + appKey, "");
            if (TextUtils.isEmpty(regId) && SysUtil.sAPPID == 1) {
                sp = IMPrefsTools.getPreferences(SysUtil.sApp, "HWPUSH");
                regId = sp.getString("id", "");
            }

          token.setValue(regId);
            token.setType(3);

        }
        return token;

    }

    /**
     * Carries only type 4, with no value or cert.
     */
    public DeviceToken getGCMToken() {
        DeviceToken token = new DeviceToken();
        token.setType(4);

        return token;
    }

    /**
     * A plain preference read with no service call and no prefix check, so unlike getClientId() it
     * works on the main thread and for any app key.
     */
    public String getClientId(String appKey) {
        // sp 中获取
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp);
        return preferences.getString("push_client_id_key_" + appKey, "");
    }

    /**
     * Fills each id from application meta-data only while it is empty, so values set earlier are
     * kept.
     */
    private void initMiPushParam() {
        if (TextUtils.isEmpty(miPushAppId)) {
            miPushAppId = SysUtil
                    .readMetaDataFromApplication("miPushAppId");
        }
        if (TextUtils.isEmpty(miPushAppKey)) {
            miPushAppKey = SysUtil.readMetaDataFromApplication("miPushAppKey");
        }
    }

    /**
     * The first argument becomes miPushAppKey and the second miPushAppId; to take part in
     * registration they must be set before the delayed task scheduled by init runs.
     */
    public void initMiPushParam(String appKey, String appId) {
        miPushAppId = appId;
        miPushAppKey = appKey;
    }

    private boolean isSupportGoogleService(Context context) {
        return true;
    }

    /**
     * Targets TCMSService in this app's own package, unlike commitEvent, which uses the package
     * ServiceChooseHelper picks.
     */
    public void needBadge(boolean needbadge) {
        ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("NB",needbadge);
        SysUtil.startServiceSafely(intent);
    }

    /**
     * Sent only when bit 0 of SysUtil.sInetMode is set and appKey is non-empty; e.g. sInetMode 3
     * passes (3 & 1 = 1) while 2 does not. The two overloads differ only in the third extra: an
     * int "SID" here and a string "SN" below.
     */
    public void initNotificationConfigs(int LIC, int SIC, int SID) {
        if (((SysUtil.sInetMode & 1) != 0)
                && !TextUtils.isEmpty(appKey)) {
            ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setAction("init_notification");
            intent.putExtra("SIC",SIC);
            intent.putExtra("LIC",LIC);
            intent.putExtra("SID",SID);
            SysUtil.startServiceSafely(intent);
        }
    }


    /**
     * Same guard and action as the int overload.
     */
    public void initNotificationConfigs(int LIC, int SIC, String SN) {
        if (((SysUtil.sInetMode & 1) != 0)
                && !TextUtils.isEmpty(appKey)) {
            ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setAction("init_notification");
            intent.putExtra("SIC",SIC);
            intent.putExtra("LIC",LIC);
            intent.putExtra("SN",SN);
            SysUtil.startServiceSafely(intent);
        }
    }

    /**
     * Under MIUI the sound flag also toggles Mi push: false calls disableXMPush, which sends a
     * blank token, and true calls enableXMPush, which also turns pushEnable back on. The Intent is
     * sent either way once bit 0 of sInetMode is set.
     */
    public void needSound(boolean needSound) {
        if((SysUtil.sInetMode & 1) != 0){
            if (!needSound) {
                if (MIUICheckUtil.isMIUI()) {
                    disableXMPush();
                }
            } else {
                if (MIUICheckUtil.isMIUI()) {
                    enableXMPush();
                }
            }
            ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setAction("init_notification_sound");
            intent.putExtra("NS",needSound);
            SysUtil.startServiceSafely(intent);
        }
    }

    /**
     * Same bit 0 guard as needSound, with no appKey check.
     */
    public void needVibrate(boolean needvabrate) {
        if(((SysUtil.sInetMode & 1) != 0)) {
            ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setAction("init_notification_vibrate");
            intent.putExtra("NV", needvabrate);
            SysUtil.startServiceSafely(intent);
        }
    }

    /**
     * The four values are passed to the service as given, behind the same bit 0 guard.
     */
    public void setNotDisturbTime(int startHour, int startMinute, int endHour, int endMinute) {
        if (((SysUtil.sInetMode & 1) != 0)) {
            ComponentName componentName = new ComponentName(SysUtil.sApp, TCMSService.class.getName());
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setAction("init_notification_not_disturb");
            intent.putExtra("SH", startHour);
            intent.putExtra("SM", startMinute);
            intent.putExtra("EH", endHour);
            intent.putExtra("EM", endMinute);
            SysUtil.startServiceSafely(intent);
        }
    }
    /**
     * Asks the plugin factory for a manager and stores it in hwPusManager; returns false when no
     * factory is registered or it returns null. Each call replaces the stored manager.
     */
    private boolean hasHwPushModule(){
        IHuaweiPushPluginFactory factory = HWPushPluginFactoryManager.getInstance().getPluginFactory();
        if (factory != null) {
            hwPusManager = factory.createHuaweiPushManager();
            if (hwPusManager == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Same as hasHwPushModule, storing the result in miPushManager.
     */
    private boolean hasMiPushModule(){
        IMiPushPluginFactory factory = MiPushPluginFactoryManager.getInstance().getPluginFactory();
        if (factory != null) {
            miPushManager = factory.createMiPushManager();
            if (miPushManager == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Like the XPush toggles, these act only on a change. Enabling a vendor also forces pushEnable
     * true before the token update, since updateDeviceToken returns early while pushEnable is
     * false.
     */
    public void disableHWPush() {
        if (hwPushEnable) {
            hwPushEnable = false;
            unbindDeviceToken();
        }
    }

    public void enableHWPush() {
        if (!hwPushEnable) {
            pushEnable = true;
            hwPushEnable = true;
            updateDeviceToken();
        }
    }

    public void disableXMPush() {
        if (xmPushEnable) {
            xmPushEnable = false;
            unbindDeviceToken();
        }
    }

    public void enableXMPush() {
        if (!xmPushEnable) {
            pushEnable = true;
            xmPushEnable = true;
            updateDeviceToken();
        }
    }

    /**
     * Null until a hasMiPushModule check has found a factory.
     */
    public IMiPushManager getMiPushManager() {
        return miPushManager;
    }

    public IHuaweiPushManager getHwPusManager() {
        return hwPusManager;
    }
}
