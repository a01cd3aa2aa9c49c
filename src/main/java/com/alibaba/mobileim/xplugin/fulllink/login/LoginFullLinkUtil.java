/*
 * Records each step of a user's login, from the business-layer request through the network layer
 * to success, failure, kickoff or reconnect. accountLogin must come first for a nick: it opens a
 * LoginOperationLog under a key stored in keyMap, and every later step looks that key up so its
 * LoginOperationLogRecord joins the same log. All full-link writes are gated by
 * isNeedLoginFullLink. The login time-cost and error counters sent to AppMonitorWrapper run
 * whether or not that flag is set.
 */
package com.alibaba.mobileim.xplugin.fulllink.login;

import android.net.NetworkInfo;
import android.os.SystemClock;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fulllink.structuredlog.FullLinkLogUtil;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.wxlib.util.SysUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录全链路打点工具
 */
public class LoginFullLinkUtil {

    private static final String TAG = "LoginFullLinkUtil";

    /**
     * Gate for all structured full-link logging; when false, each step method only does its
     * counter work, if any.
     */
    static private boolean isNeedLoginFullLink;

    /**
     * Maps a user nick to the key of the log opened by its latest accountLogin.
     */
    static private ConcurrentHashMap<String, String> keyMap;

    /**
     * Maps a user nick to the elapsedRealtime of its latest accountLogin, read back by
     * accountLoginSuccess to measure the login time.
     */
    static private ConcurrentHashMap<String, Long> loginCostTime = new ConcurrentHashMap<String, Long>(1);

    /**
     * 业务层登录操作
     */
    public static void accountLogin(String userNick, String callerName, long time) {
        try {
            // Stored before the flag check, so timing works even when full-link logging is off.
            loginCostTime.put(userNick, SystemClock.elapsedRealtime());
            if (isNeedLoginFullLink) {
                // For example, nick "alice", time 42 and caller "Chat" give "alice_42_Chat"; a new
                // login for the same nick replaces the key that later records use.
                String key = userNick + "_" + time + "_" + callerName;
                keyMap.put(userNick, key);
                LoginOperationLog log = new LoginOperationLog(userNick, key, null, time);
                FullLinkLogUtil.saveBizStructuredLog(log);
                buildAndSaveLogRecord(userNick, time, "IMSDK触发登录(AccountLogin)");
            }
        } catch (Throwable t) {
            // Failures are logged and swallowed, so logging never breaks login; in DEBUG they are
            // rethrown so they show up.
            WxLog.e(TAG, "buildAndSaveLogRecord:", t);
            if (IMChannel.DEBUG) {
                throw t;
            }
        }
    }

    /**
     * InetIO准备登录操作
     */
    public static void inetioLogin(String userNick, long time) {
        if (isNeedLoginFullLink) {
            buildAndSaveLogRecord(userNick, time, "IMSDK准备登录(InetIOLogin)");
        }
    }

    /**
     * InetIO发起登录操作
     */
    public static void inetioLaunchLogin(String userNick, long time) {
        if (isNeedLoginFullLink) {
            buildAndSaveLogRecord(userNick, time, "IMSDK发起登录(InetIOLaunchLogin)");
        }
    }

    /**
     * InetIO登录成功
     */
    public static void inetioLoginSuccess(String userNick, long time) {
        if (isNeedLoginFullLink) {
            buildAndSaveLogRecord(userNick, time, "登录成功(InetIO)");
        }
    }

    /**
     * InetIO登出
     */
    public static void inetioLogout(String userNick, long time) {
        if (isNeedLoginFullLink) {
            buildAndSaveLogRecord(userNick, time, "登出(InetIO)");
        }
    }

    /**
     * InetIO登录失败
     */
    public static void inetioLoginFailed(String userNick, long time, String errorMsg) {
        if (isNeedLoginFullLink) {
            buildAndSaveLogRecord(userNick, time, "登录失败-" + errorMsg + "(InetIO)", errorMsg);
        }
    }

    /**
     * 业务层登录成功
     */
    public static void accountLoginSuccess(String userNick, long time) {
        if (loginCostTime.containsKey(userNick)){
            // For example, a login started at 100000 ms and succeeding at 112500 ms gives a cost
            // of 12500.
            long cost=SystemClock.elapsedRealtime()-loginCostTime.get(userNick);
            // Costs of 20 seconds or more are dropped rather than counted.
            if (cost<20*1000) {
                AppMonitorWrapper.counterCommit("Login", "TimeCost",cost);
            }
        }
        if (isNeedLoginFullLink) {
            buildAndSaveLogRecord(userNick, time, "登录成功(Account)");
        }
    }

    /**
     * 业务层登录失败
     */
    public static void accountLoginFailed(String userNick, long time, String errorMsg) {
        // Counted on every failure, independent of the full-link flag.
        AppMonitorWrapper.counterCommit("Login","Error",errorMsg,1.0);
        if (isNeedLoginFullLink) {
            buildAndSaveLogRecord(userNick, time, "登录失败-" + errorMsg + "(Account)", errorMsg);
        }
    }

    /**
     * 登录被踢
     */
    public static void messageDispatcherKickoff(String userNick, long time) {
        if (isNeedLoginFullLink) {
            buildAndSaveLogRecord(userNick, time, "用户被踢被踢(MessageDispatcher)");
        }
    }

    /**
     * 登录断线重连
     */
    public static void accountReConnecting(String userNick, long time) {
        if (isNeedLoginFullLink) {
            buildAndSaveLogRecord(userNick, time, "断线重连(Account)");
        }
    }

    /**
     * 登录断线重连成功
     */
    public static void accountReConnectSuccess(String userNick, long time) {
        if (isNeedLoginFullLink) {
            buildAndSaveLogRecord(userNick, time, "断线重连成功(Account)");
        }
    }

    /**
     * 构建并存储结构化日志
     */
    private static void buildAndSaveLogRecord(String userNick, long time, String title) {
        try {
            // Null if accountLogin never ran for this nick; the record key then ends in "null" by
            // string concatenation.
            String key = keyMap.get(userNick);
            FullLinkLogUtil.saveBizStructuredLogRecord(new LoginOperationLogRecord(userNick, key, buildRecord(title, time).toString()));
        } catch (Throwable t) {
            WxLog.e(TAG, "buildAndSaveLogRecord:", t);
            if (IMChannel.DEBUG) {
                throw t;
            }
        }
    }

    /**
     * 构建并存储结构化错误日志
     */
    private static void buildAndSaveLogRecord(String userNick, long time, String title, String errorMsg) {
        try {
            String key = keyMap.get(userNick);
            FullLinkLogUtil.saveBizStructuredLogRecord(
                    new LoginOperationLogRecord(userNick, key, buildRecord(title, time, errorMsg).toString()));
        } catch (Throwable t) {
            WxLog.e(TAG, "buildAndSaveLogRecord:", t);
            if (IMChannel.DEBUG) {
                throw t;
            }
        }
    }

    /**
     * 构建日志内容
     */
    private static JSONObject buildRecord(String title, long time) {
        JSONObject record = new JSONObject();
        try {
            record.put("title", title);
            record.put("logtime", time);
            // 0 marks a normal step; the error variant below overwrites it with 1.
            record.put("result", 0);

            JSONObject param = new JSONObject();
            param.put("isScreenOn", SysUtil.isScreenOn());
            param.put("isForeground", SysUtil.isForeground());

            NetworkInfo current = NetworkUtil.getActiveNetworkInfo(SysUtil.sApp);
            // With no active network the type is the text "null" and no subtype is written.
            if (current == null) {
                param.put("networkType", "null");
            } else {
                param.put("networkType", current.getTypeName());
                param.put("networkSubType", current.getSubtypeName());
            }
            record.put("param",param);
        } catch (JSONException e) {
            WxLog.e(TAG, "buildRecord", e);
        }
        return record;
    }

    /**
     * 构建日志内容（错误日志）
     */
    private static JSONObject buildRecord(String title, long time, String errorMsg) {
        // Reuses the normal record, then turns it into an error one by changing result and adding
        // the message under param.
        JSONObject record = buildRecord(title, time);
        try {
            record.put("result", 1);
            // The param object always exists here because buildRecord puts it in before returning,
            // unless a JSONException cut that short.
            record.getJSONObject("param").put("error", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * 构建tcm日志额外信息
     */
    private static JSONObject buildAppEventExtra(JSONObject record){
        JSONObject jsonObject;
        try {
            // Takes the record's own param object, so the tcm field is added to that object in
            // place rather than to a copy.
            if (record.has("param")) {
                jsonObject = record.getJSONObject("param");
            }else {
                jsonObject = new JSONObject();
            }
            jsonObject.put("tcmConnectionType", SysUtil.getDataNetworkType(2));
        } catch (JSONException e) {
            // On a JSON error an empty object is returned, losing any param fields.
            jsonObject = new JSONObject();
            WxLog.e(TAG, record.toString(), e);
        }
        return jsonObject;
    }

}
