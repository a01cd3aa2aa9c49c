/*
 * Process-wide entry point for authentication: a lazily created singleton that wires up the SDK
 * once in init and then delegates login, logout, token and identity queries to an AuthManager. The
 * authManager field doubles as the initialized flag. Read methods return null, 0 or false while it
 * is missing and the setters just return, whereas login, logout and initLoginFetcher throw
 * IllegalStateException until init has run.
 */
package com.alibaba.wukong.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.utils.AndroidTools;
import com.alibaba.wukong.utils.PrefsTools;
import com.selrovel.protocol.android.Extension;
import com.selrovel.protocol.android.LWP;

public final class AuthService {

    /**
     * Holder class, so the instance is created on the first getInstance call under the JVM's
     * class-initialization locking.
     */
    static class InstanceHolder {
        public static AuthService instance = new AuthService();
    }

    /**
     * Null until setup runs; every null check in this class uses it as the initialized flag.
     */
    private AuthManager authManager;

    public Context mContext;
    private String channel;

    private AuthService() {

    }

    /**
     * Preferences and the AuthManager are ready before the receivers, the protocol layer and the
     * kickout subscription, which is handed the manager. doInit true starts LWP with its service;
     * false initializes it without the service, using the given extension. init is the only
     * caller, always with true and null.
     */
    private void setup(Context context, boolean doInit, Extension extension) {
        mContext = context.getApplicationContext();

        try {
            Doraemon.init(context);
        } catch (Exception e) {
            Log.e("DDIM", "[IM] Doraemon init error", e);
        }

        PrefsTools.getInstance().init(mContext);
        // From this assignment on isInitialized returns true, even though LWP initialization and
        // handler setup follow.
        authManager = new AuthManager(mContext);
        TraceLogger.init(context, WKManager.getExecutor());
        new AuthReceiverRegistrar(mContext);

        AppStatusReporter.getInstance().registerCallbacks();
        if (doInit) {
            LWP.initialize(mContext);
        } else {
            LWP.initializeWithoutService(mContext, extension);
        }
        LWP.subscribe("/push/kickout", new KickOutReceiver(authManager));

        registerPushHandlers();
    }

    private void registerPushHandlers() {
        // Each handler is constructed and not kept; only ResetSyncHandler is given the manager.
        new SyncMessageHandler();
        new SyncAMessageHandler();
        new SyncParaHandler();
        new SettingPushHandler();
        new LogupMessageHandler();
        new ResetSyncHandler(authManager);
    }

    private void checkInitialized() {
        if (authManager == null) {
            throw new IllegalStateException("init should be invoked first!");
        }
    }

    public static AuthService getInstance() {
        return InstanceHolder.instance;
    }

    String getAccessToken() {
        if (authManager == null) {
            return null;
        }
        return authManager.getAccessToken();
    }

    public String getBizUserId() {
        if (authManager == null) {
            return null;
        }
        AuthInfo info = authManager.loadAuthInfo();

        return info == null ? null : info.getBizUserId();
    }

    public String getChannel(Context cxt) {
        // Cached after the first non-empty read of the "wk.channel" meta-data; while it stays
        // empty each call looks it up again with the passed context.
        if (TextUtils.isEmpty(channel)) {
            channel = AndroidTools.getMetaData(cxt, "wk.channel");
        }
        return channel;
    }

    public Context getContext() {
        return mContext;
    }

    String getDeviceId() {
        if (authManager == null) {
            return null;
        }
        return authManager.getDeviceId();
    }

    public String getDomain() {
        if (authManager == null) {
            return null;
        }
        AuthInfo info = authManager.loadAuthInfo();
        return info == null ? null : info.getDomain();
    }

    public long getOpenId() {
        if (authManager == null) {
            return 0l;
        }
        AuthInfo info = authManager.loadAuthInfo();
        return info == null ? 0l : info.getOpenId();
    }

    void resetSession() {
        if (authManager == null) {
            return;
        }
        authManager.refreshAuth(true, null);
    }

    /**
     * 初始化sdk
     */
    public synchronized void init(Context cxt) {
        // Synchronized check-then-setup, so repeated or concurrent calls initialize only once; a
        // later call with another context is ignored.
        if (authManager != null) {
            return;
        }
        setup(cxt, true, null);
        Log.d("DDIM", "init success.");
    }

    /**
     * 初始化登录模块
     */
    public void initLoginFetcher(LoginFetcher loginFetcher) {
        checkInitialized();
        authManager.initLoginFetcher(loginFetcher);
    }

    public boolean isInitialized() {
        return authManager != null;
    }

    public boolean isLogin() {
        if (authManager == null) {
            return false;
        }
        boolean isLogin = authManager.isLogin();
        TraceLogger.i("[Auth] isLogin: " + isLogin);
        return isLogin;
    }

    /**
     * 获取最近的认证信息
     */
    public AuthInfo latestAuthInfo() {
        if (authManager == null) {
            return null;
        }
        return authManager.loadAuthInfo();
    }

    /**
     * 登录的接口
     */
    public void login(LoginParams params, Callback<AuthInfo> cb) {
        checkInitialized();
        authManager.login(params, cb);
    }

    /**
     * 显示退出的方法
     */
    public void logout() {
        checkInitialized();
        // Logs out with the broadcast flag set; throws IllegalStateException before init.
        authManager.logoutAndBroadcast(true);
    }

    public void setBizUserId(String userId) {
        if (authManager == null) {
            return;
        }
        authManager.setBizUserId(userId);
    }

    public void setNickname(String nickname) {
        if (authManager == null) {
            return;
        }
        authManager.setNickname(nickname);
    }

    void setAccessToken(String token) {
        if (authManager == null) {
            return;
        }
        authManager.updateToken(token);
    }

}
