/*
 * Wraps a native push client behind one shared Java object. Each native method is paired with a
 * Java method that calls it inside a try/catch on Throwable, logs failures through WxLog and
 * returns a default instead of throwing. Some wrappers (start, init, register, getClientIdV1,
 * getClientIdV2) retry the native call once after sleeping one second; the rest try only once. The
 * class initializer prepares the native layer and then builds the shared instance, whose
 * constructor calls native init; finalize calls native uninit. Callers reach that instance through
 * getInstance, and pass out-parameters as StringBuffer objects that native code receives by
 * reference.
 */
package com.alibaba.tcms.service;

import android.util.Log;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.DeviceToken;
import com.alibaba.tcms.PushVersionWrapper;
import com.alibaba.wxlib.jnilib.CallJNI;

import java.util.List;
import java.util.Map;

/**
 * Every instance, including the shared one, calls native init when built and native uninit when
 * finalized.
 */
public class TCMPush
{
    private static final String TAG = "TCMPush";
    /**
     * Named status codes 0 to 3; a failed java_getTcmsStatus or java_getXpushStatus also returns
     * 0, the same value as TCM_STATUS_OFFLINE, so a thrown error reads the same as an offline
     * report.
     */
    public static final int TCM_STATUS_OFFLINE = 0;
    public static final int TCM_STATUS_ONLINE = 1;
    public static final int TCM_STATUS_LOGINING = 2;
    public static final int TCM_STATUS_FORCEDISCONNECT = 3;
    private int nTCMPush = 0;
    private static TCMPush sPush;

    /**
     * CallJNI.init() runs first because the constructor called on the last line already invokes
     * native init; the two log lines record build info under the SdkInfo tag before that.
     */
    static
    {
        CallJNI.init();
        Log.i("SdkInfo", "TCMS gitCommit:" + PushVersionWrapper.getCommintInfo());
        Log.i("SdkInfo", "TCMS gitBranch:" + PushVersionWrapper.getBranchInfo());
        sPush = new TCMPush();
    }

    /**
     * Returns the instance built in the class initializer, which assigns it unconditionally, so it
     * is not null once the class has loaded.
     */
    public static TCMPush getInstance()
    {
        return sPush;
    }
    
    /**
     * Releases the native side through java_uninit when the garbage collector finalizes this
     * object; errors are logged, not thrown.
     */
    @Override
    protected void finalize()
    {
    	java_uninit();
    }

    public TCMPush()
    {
        java_init();
    }
    
    public native void start(String appKey, String userId, String userSid, String hosts, String appVersion, String sdkVersion, int sdkID);

    /**
     * Calls native start and, if it throws anything, waits one second and tries once more; if the
     * sleep is interrupted or the second call throws, the failure is logged and the method returns
     * normally, so callers get no signal that start failed.
     */
    public void java_start(String appKey, String userId, String userSid,
            String hosts, String appVersion, String sdkVersion, int sdkID)
    {
        try
        {
            start(appKey, userId, userSid, hosts, appVersion, sdkVersion, sdkID);
        }
        catch (Throwable e)
        {
            try
            {
                Thread.sleep(1000);
                start(appKey, userId, userSid, hosts, appVersion, sdkVersion, sdkID);
            }
            catch (Throwable e1)
            {
                WxLog.e(TAG, "start error e=" + e.getMessage());
            }
        }
    }

    public native void stop();

    public void java_stop()
    {
        try
        {
            stop();
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "stop error e=" + e.getMessage());
        }
    }

    public native void init();

    /**
     * Same one-retry pattern as java_start, but the first failure is logged before sleeping, so a
     * failure that succeeds on retry still leaves one error line.
     */
    public void java_init()
    {
        try
        {
            init();
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "init error e=" + e.getMessage());
            try
            {
                Thread.sleep(1000);
                init();
            }
            catch (Throwable e1)
            {
                WxLog.e(TAG, "init error again, e=" + e1.getMessage());
            }
        }
    }

    public native void uninit();

    public void java_uninit()
    {
        try
        {
            uninit();
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "uninit error e=" + e.getMessage());
        }
    }

    public native int register(Map<String, String> regContext, String appVersion, StringBuffer retnu, StringBuffer reqSeq);

    /**
     * Returns the native result, or 0 when both attempts throw; if the first attempt throws and
     * the retry succeeds, the retry's value is returned. retnu and reqSeq are passed by reference,
     * so anything native code appends to them is visible to the caller afterwards.
     */
    public int java_register(Map<String, String> regContext, String appVersion, StringBuffer retnu, StringBuffer reqSeq)
    {
        int nRet = 0;
        try
        {
            nRet = register(regContext, appVersion, retnu, reqSeq);
        }
        catch (Throwable e)
        {
            try
            {
                Thread.sleep(1000);
                nRet = register(regContext, appVersion, retnu, reqSeq);
            }
            catch (Throwable e1)
            {
                WxLog.e(TAG, "register error e=" + e.getMessage());
            }
        }
        return nRet;
    }

    public native int auth(Map<String, String> authContext, String appVersion, String retnu, String reqSeq);

    /**
     * Single attempt with no retry; unlike java_register, retnu and reqSeq are immutable Strings
     * here, so nothing can be handed back through them.
     */
    public int java_auth(Map<String, String> authContext, String appVersion, String retnu, String reqSeq)
    {
        int nRet = 0;
        try
        {
            nRet = auth(authContext, appVersion, retnu, reqSeq);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "auth error e=" + e.getMessage());
        }
        return nRet;
    }

    public native int getTcmsStatus();

    public int java_getTcmsStatus()
    {
        int nRet = 0;
        try
        {
            nRet = getTcmsStatus();
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "getTcmsStatus error e=" + e.getMessage());
        }
        return nRet;
    }

    public native int getXpushStatus();

    public int java_getXpushStatus()
    {
        int nRet = 0;
        try
        {
            nRet = getXpushStatus();
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "getXpushStatus error e=" + e.getMessage());
        }
        return nRet;
    }

    public native int getClientId(String userId, String userSid, StringBuffer retnu);

    /**
     * Single attempt returning 0 on failure; java_getClientIdV1 and java_getClientIdV2 wrap the
     * other variants with the one-second retry.
     */
    public int java_getClientId(String userId, String userSid, StringBuffer retnu)
    {
        int nRet = 0;
        try
        {
            nRet = getClientId(userId, userSid, retnu);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "java_getClientId error e=" + e.getMessage());
        }
        return nRet;
    }
    
    public native int getClientIdV1(String userId, String userSid, Map<Integer, String> devicetoken, StringBuffer retnu);

    /**
     * devicetoken, a map keyed by Integer, is handed straight to native code; when both attempts
     * fail, both errors are logged, the retry's first.
     */
    public int java_getClientIdV1(String userId, String userSid, Map<Integer, String> devicetoken, StringBuffer retnu)
    {
        int nRet = 0;
        try
        {
            nRet = getClientIdV1(userId, userSid, devicetoken, retnu);
        }
        catch (Throwable e)
        {
            try
            {
                Thread.sleep(1000);
                nRet = getClientIdV1(userId, userSid, devicetoken, retnu);
            }
            catch (Throwable e1)
            {
                WxLog.e(TAG, "getClientIdV1 error again, e=" + e1.getMessage());
                WxLog.e(TAG, "getClientIdV1 error e=" + e.getMessage());
            }
        }
        return nRet;
    }
    
    public native int getClientIdV2(String userId, String userSid, StringBuffer retnu);

    public int java_getClientIdV2(String userId, String userSid, StringBuffer retnu)
    {
        int nRet = 0;
        try
        {
            nRet = getClientIdV2(userId, userSid, retnu);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "getClientIdV2 error e=" + e.getMessage());
            try
            {
                Thread.sleep(1000);
                nRet = getClientIdV2(userId, userSid, retnu);
            }
            catch (Throwable e1)
            {
                WxLog.e(TAG, "getClientIdV2 error again, e=" + e1.getMessage());
            }
        }
        return nRet;
    }

    public native int updateDevicetokenV2(String userId, List<DeviceToken> devicetoken);
    
    /**
     * Starts from -1001 instead of 0, so a thrown error returns -1001 and stays distinguishable
     * from a native result of 0; there is no retry.
     */
    public int updateDevicetokenV2Wrapper(String userId, List<DeviceToken> devicetoken)
    {
        int nRet = -1001;
        try
        {
            nRet = updateDevicetokenV2(userId, devicetoken);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "updateDevicetokenV2 error:" + e.getMessage());
        }
        
        return nRet;
    }

    public native int enableMsgPush(String clientId, int enablePush);

    public int java_enableMsgPush(String clientId, int enablePush)
    {
        int nRet = 0;
        try
        {
            nRet = enableMsgPush(clientId, enablePush);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "enableMsgPush error e=" + e.getMessage());
        }
        return nRet;
    }

    public native int unregClientId(String clientId);

    public int java_unregClientId(String clientId)
    {
        int nRet = 0;
        try
        {
            nRet = unregClientId(clientId);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "unregClientId error e=" + e.getMessage());
        }
        return nRet;
    }

    public native int setTag(String tag, String alias);

    /**
     * The tag and alias wrappers (setTag, unsetTag, bindAlias, unbindAlias) all return 0 when the
     * native call throws, so a 0 by itself does not confirm the call ran.
     */
    public int java_setTag(String tag, String alias)
    {
        int nRet = 0;
        try
        {
            nRet = setTag(tag, alias);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "setTag error e=" + e.getMessage());
        }
        return nRet;
    }

    public native int unsetTag(String tag, String alias);

    public int java_unsetTag(String tag, String alias)
    {
        int nRet = 0;
        try
        {
            nRet = unsetTag(tag, alias);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "unsetTag error e=" + e.getMessage());
        }
        return nRet;
    }

    public native void setListener(ITCMPushListener listener);

    /**
     * Hands the listener to native code with no null check; a thrown error is logged and
     * swallowed, so the caller cannot tell whether it was registered.
     */
    public void java_setListener(ITCMPushListener listener)
    {
        try
        {
            setListener(listener);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "setListener error e=" + e.getMessage());
        }
    }

    public native int bindAlias(String alias, String userId);

    public int java_bindAlias(String alias, String userId)
    {
        int nRet = 0;
        try
        {
            nRet = bindAlias(alias, userId);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "bindAlias error e=" + e.getMessage());
        }
        return nRet;
    }

    public native int unbindAlias(String alias, String userId);

    public int java_unbindAlias(String alias, String userId)
    {
        int nRet = 0;
        try
        {
            nRet = unbindAlias(alias, userId);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "unbindAlias error e=" + e.getMessage());
        }
        return nRet;
    }

    public native int report(String msgId, int status, String detail);

    public int java_report(String msgId, int status, String detail)
    {
        int nRet = 0;
        try
        {
            nRet = report(msgId, status, detail);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "report error e=" + e.getMessage());
        }
        return nRet;
    }

    public native void setHeartbeatInterval(String msgId, int status, boolean detail);

    /**
     * The parameter names repeat msgId, status and detail, but the values are forwarded in order
     * to native setHeartbeatInterval as a String, an int and a boolean.
     */
    public void java_setHeartbeatInterval(String msgId, int status, boolean detail)
    {
        try
        {
            setHeartbeatInterval(msgId, status, detail);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "setHeartbeatInterval error e=" + e.getMessage());
        }
    }

    public native int getHeartRemainTime();

    /**
     * Both heartbeat getters return 0 when the native call throws, which a caller would read as
     * zero remaining time or a zero interval.
     */
    public int java_getHeartRemainTime()
    {
        int nRet = 0;
        try
        {
            nRet = getHeartRemainTime();
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "getHeartRemainTime error e=" + e.getMessage());
        }
        return nRet;
    }

    public native int getHeartbeatInterval();

    public int java_getHeartbeatInterval()
    {
        int nRet = 0;
        try
        {
            nRet = getHeartbeatInterval();
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "getHeartbeatInterval error e=" + e.getMessage());
        }
        return nRet;
    }

    public native void sendHeartbeat(boolean forceConnect);

    /**
     * forceConnect is forwarded as is; errors are logged and swallowed, so a failed heartbeat send
     * shows only in the log.
     */
    public void java_sendHeartbeat(boolean forceConnect)
    {
        try
        {
            sendHeartbeat(forceConnect);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "sendHeartbeat error e=" + e.getMessage());
        }
    }

    public native void startMonitor(String msgId);

    public void java_startMonitor(String msgId)
    {
        try
        {
            startMonitor(msgId);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "startMonitor error e=" + e.getMessage());
        }
    }

    public native void stopMonitor();

    public void java_stopMonitor()
    {
        try
        {
            stopMonitor();
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "stopMonitor error e=" + e.getMessage());
        }
    }

    public native long getServerTime();

    /**
     * Returns 0L when the native call throws, which callers must treat as no server time rather
     * than a real timestamp.
     */
    public long java_getServerTime()
    {
        long nRet = 0;
        try
        {
            nRet = getServerTime();
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "getServerTime error e=" + e.getMessage());
        }
        return nRet;
    }

    public native void setTcpDataNetworkType(int type);

    /**
     * setTcpDataNetworkType and setTcmsDataNetworkType each forward type to their own native
     * method and report nothing back.
     */
    public void java_setTcpDataNetworkType(int type)
    {
        try
        {
            setTcpDataNetworkType(type);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "setTcpDataNetworkType error e=" + e.getMessage());
        }
    }

    public native void setTcmsDataNetworkType(int type);

    public void java_setTcmsDataNetworkType(int type)
    {
        try
        {
            setTcmsDataNetworkType(type);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "setTcmsDataNetworkType error e=" + e.getMessage());
        }
    }

    public native int checkSign(String body, String sign);

    /**
     * Returns the native result for body and sign, or 0 if the call throws; what each nonzero
     * value means is decided by native code.
     */
    public int java_checkSign(String body, String sign)
    {
        int nRet = 0;
        try
        {
            nRet = checkSign(body, sign);
        }
        catch (Throwable e)
        {
            WxLog.e(TAG, "checkSign error e=" + e.getMessage());
        }
        return nRet;
    }
    
    /**
     * force switch ip
     */
    public native void switchTcmsConnectionIp(String ip);

    /**
     * These byte counters, like switchTcmsConnectionIp, have no Java wrapper, so any error from
     * native code, including a missing native binding, propagates to the caller.
     */
    public native long getNativeSendBytes();
    public native long getNativeReceiveBytes();
    public native long getNativeTotalBytes();
}
