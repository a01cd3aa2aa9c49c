/*
 * Runs the client's login session: login validates the parameters, calls the remote login service,
 * stores the returned tokens through AuthStorage and then registers the access token with the LWP
 * connection, whose reply decides the final result and also carries cloud settings. Identical
 * concurrent logins share one request through pendingCallbacks, a list of LoginKey entries that
 * each own a PendingCallbacks, which removes its key before passing on the outcome. authState
 * caches whether a session exists, and authInfo is the single in-memory profile, loaded lazily
 * from storage. Refresh, kick-out and logout all end in clear or registerToken, and state changes
 * go out as local broadcasts.
 */
package com.alibaba.wukong.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.doraemon.performance.DDStringBuilderProxy;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.base.RPCBaseRequestHandler;
import com.alibaba.wukong.idl.auth.client.OAuthIService;
import com.alibaba.wukong.idl.outer.client.OuterIService;
import com.alibaba.wukong.settings.CloudSetting;
import com.alibaba.wukong.settings.CloudSettingServiceImpl;
import com.selrovel.idl.client.ServiceFactory;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.Response;
import com.selrovel.protocol.statistics.StatisticsTools;

import java.util.ArrayList;
import java.util.List;

public class AuthManager {

    /**
     * Code reported for bad login parameters and for a missing fetcher or missing fetched params;
     * TokenRefreshCallback also treats the numeric value 101002 as a reason to log in again.
     */
    private static final String AUTH_PARAM_ERROR = "101002";

    /**
     * Reported only when the login fetcher throws while fetchLoginParams is calling it.
     */
    private static final String AUTH_UNKNOWN_ERROR = "101001";

    /**
     * 认证状态
     */
    volatile AuthState authState = AuthState.UNKNOWN;

    /**
     * 认证信息
     */
    final AuthInfoImpl authInfo = new AuthInfoImpl();

    /**
     * 登录参数提供者
     */
    private LoginFetcher loginFetcher;

    /**
     * 待执行的登陆回调列表
     */
    private final List<LoginKey> pendingCallbacks = new ArrayList<LoginKey>();

    /**
     * Used for the device id, for building request parameters and for local broadcasts.
     */
    private Context mContext;

    /**
     * Storage is initialised here because every AuthStorage method does nothing or returns null
     * until init has run.
     */
    public AuthManager(Context context) {
        mContext = context;
        AuthStorage.getInstance().init(context);
    }

    /**
     * Wipes storage and the in-memory profile, then sets FAILED so isLogin answers false without
     * reading storage again; pending logins are dropped without their callbacks being told.
     */
    private void clear() {
        TraceLogger.i("[Auth] clear token.");

        AuthStorage.getInstance().clearAuthInfo();
        authInfo.clear();
        authState = AuthState.FAILED;
        synchronized (pendingCallbacks) {
            pendingCallbacks.clear();
        }
    }

    /**
     * Goes through loadAuthInfo so the first call pulls the stored profile into memory; the result
     * can be null when no access token is held.
     */
    public String getAccessToken() {
        AuthInfoImpl info = loadAuthInfo();
        if (info == null)
            return null;
        else
            return info.aToken;
    }

    public String getDeviceId() {
        return DeviceInfoProvider.getDeviceId(mContext);
    }

    /**
     * The fetcher supplies fresh LoginParams for automatic re-login in updateToken and after a
     * failed refresh; it can be swapped at any time.
     */
    public void initLoginFetcher(LoginFetcher fetcher) {
        TraceLogger.i("[Auth] initLoginFetcher " + fetcher);
        this.loginFetcher = fetcher;
    }

    /**
     * 是否登录（标识，测试登录态分为两级，内存-持久化）
     */
    public boolean isLogin() {
        // SUCCESS and FAILED are answered from memory; only UNKNOWN reads the loaded profile,
        // where either token being non-empty counts as logged in and caches SUCCESS, while a
        // profile with no tokens leaves the state UNKNOWN.
        if (authState == AuthState.SUCCESS) {
            return true;
        } else if (authState == AuthState.FAILED) {
            return false;
        } else {
            synchronized (this) {
                AuthInfoImpl info = loadAuthInfo();
                if (info == null)
                    return false;
                if (!TextUtils.isEmpty(info.aToken) || !TextUtils.isEmpty(info.rToken)) {
                    authState = AuthState.SUCCESS;
                    return true;
                }
            }

            TraceLogger.i("[Auth] isLogin-->authInfo: " + authInfo);
            return false;
        }
    }

    /**
     * Only the first call copies the stored profile into authInfo; setting online makes later
     * calls skip storage. It always returns the same authInfo object, never a copy.
     */
    public AuthInfoImpl loadAuthInfo() {
        synchronized (this) {
            if (!authInfo.online) {
                AuthInfoImpl tmp = AuthStorage.getInstance().loadAuthInfo();
                authInfo.copyFrom(tmp);
                authInfo.online = true;
            }
        }

        return authInfo;
    }

    /**
     * 登录
     *
     * @param params   登录参数
     * @param callback 登录回调<br>
     *                 error code 说明<br>
     *                 101002：PARAMETER_ERR 参数错误<br>
     */
    public void login(final LoginParams params, final Callback<AuthInfo> callback) {
        // Checks run in order: null params, empty bizUserId, empty loginToken. For example, an
        // empty bizUserId gives the detail "101002| bizUserId is empty" both to the callback and
        // to the failure statistics.
        String errInfo = validateParams(params);
        if (errInfo != null) {
            TraceLogger.e("[Auth] login param err " + errInfo);
            String detail = DDStringBuilderProxy.getDDStringBuilder().append(AUTH_PARAM_ERROR).append("|").append(errInfo)
                    .toString();
            CallbackUtils.onException(callback, AUTH_PARAM_ERROR, detail);

            StatisticsTools.commitFail("login", AUTH_PARAM_ERROR, detail);
            return;
        }

        authInfo.nickname = params.bizNickname;
        authInfo.bizUserId = params.bizUserId;

        // The built parameters are checked for scope, and an empty scope is reported as the
        // channel being empty.
        final ClientAuthParams clientAuthParams = LoginRequestFactory.buildLoginParams(params, mContext);

        if (TextUtils.isEmpty(clientAuthParams.scope)) {
            TraceLogger.e("[Auth] login param err, channel is empty");
            String detail = DDStringBuilderProxy.getDDStringBuilder().append(AUTH_PARAM_ERROR)
                    .append("|wk.channel is empty").toString();
            CallbackUtils.onException(callback, AUTH_PARAM_ERROR, detail);

            StatisticsTools.commitFail("login", AUTH_PARAM_ERROR, detail);
            return;
        }

        // An existing session is ended first; because logout calls clear, which empties
        // pendingCallbacks, this has to run before the new key is added below.
        if (isLogin()) {
            TraceLogger.w("[Auth] already login, logout first");
            logout();
        }

        TraceLogger.i("[Auth] login start %s", params.bizUserId);

        PendingCallbacks<AuthInfo> pending = null;
        // A login whose LoginKey equals a pending one (same params, or same bizUserId and
        // loginToken) only adds its callback to that entry and returns, so no second RPC is sent.
        synchronized (pendingCallbacks) {
            LoginKey newKey = new LoginKey(params);
            int pos = pendingCallbacks.indexOf(newKey);
            if (pos != -1) {
                // 待执行的等待合并回调
                pendingCallbacks.get(pos).getCallbackList().addCallback(callback);
                TraceLogger.i("[Auth] login merge callback %s", params.bizUserId);
                return;
            } else {
                // 添加待执行的等待合并回调
                pending = new PendingCallbacks<AuthInfo>(callback);
                pending.setOwner(newKey);
                newKey.setCallbackList(pending);
                pendingCallbacks.remove(newKey);
                pendingCallbacks.add(newKey);
            }
        }

        final PendingCallbacks<AuthInfo> finalPending = pending;
        Callback<UserAuthInfo> loginCallback = new Callback<UserAuthInfo>() {

            @Override
            public void onProgress(UserAuthInfo userAuthInfo, int progress) {

            }

            @Override
            public void onSuccess(UserAuthInfo userAuthInfo) {
                // Copies the reply into authInfo (accountId into aToken, the nickname field into
                // rToken), persists it, then registers the access token with the LOGIN broadcast
                // enabled; the waiting callbacks hear the result only after registration answers.
                synchronized (this) {
                    authInfo.openId = userAuthInfo.userId;
                    authInfo.domain = "dingding";
                    authInfo.aToken = userAuthInfo.accountId;
                    authInfo.rToken = userAuthInfo.nickname;
                    authInfo.online = true;

                    AuthStorage.getInstance().storeAuthInfo(authInfo);
                }

                TraceLogger.i("[Auth] login success");
                StatisticsTools.commitSuccess("login");

                registerToken(userAuthInfo.accountId, false, finalPending, true);
            }

            @Override
            public void onException(String code, String reason) {
                // clear empties the pending list, so the error reaches the waiting callbacks
                // through finalPending directly rather than through the list.
                clear();
                notifyException(finalPending, code, reason);

                StatisticsTools.commitFail("login", code, reason);
            }
        };

        RPCBaseRequestHandler<UserAuthInfo> rpcRequestHandler = new RPCBaseRequestHandler<UserAuthInfo>(loginCallback) {
        };

        // The reply reaches loginCallback through the request handler; the first argument is
        // passed as null.
        ServiceFactory.get(OuterIService.class)
                .login(null, clientAuthParams, rpcRequestHandler);
    }

    /**
     * 用户登出, 会广播 action= "com.alibaba.wukong.auth.LOGOUT"
     */
    public void logout() {
        // Passes force=false, so the LOGOUT broadcast is sent only when a session existed.
        logoutAndBroadcast(false);
    }

    /**
     * Empty values are ignored; a non-empty id updates both memory and storage.
     */
    public synchronized void setBizUserId(String bizUserId) {
        if (!TextUtils.isEmpty(bizUserId)) {
            authInfo.bizUserId = bizUserId;
            AuthStorage.getInstance().storeBizUserId(bizUserId);
        }
    }

    public synchronized void setNickname(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            authInfo.nickname = nickname;
            AuthStorage.getInstance().storeNickname(nickname);
        }
    }

    /**
     * After clear, KICKOUT is broadcast, with a "msg" extra only when the reason is non-empty;
     * KickOutReceiver and ResetSyncHandler call this.
     */
    synchronized void kickOut(String reason) {
        TraceLogger.i("[Auth] kick out");

        clear();

        if (!TextUtils.isEmpty(reason)) {
            Bundle bundle = new Bundle();
            bundle.putString("msg", reason);
            broadcastAction("com.alibaba.wukong.auth.KICKOUT", bundle);
        } else {
            broadcastAction("com.alibaba.wukong.auth.KICKOUT", null);
        }
    }

    /**
     * Returns the first problem found as text starting with a space, or null when the params can
     * be used.
     */
    private String validateParams(LoginParams param) {
        if (param == null) {
            return " login param is null";
        } else if (TextUtils.isEmpty(param.bizUserId)) {
            return " bizUserId is empty";
        } else if (TextUtils.isEmpty(param.loginToken)) {
            return " loginToken is empty";
        }
        return null;
    }

    /**
     * With force the LOGOUT broadcast goes out even when no session existed; state is cleared in
     * both branches, and LWP.logout runs after the lock is released.
     */
    public void logoutAndBroadcast(boolean force) {
        TraceLogger.i("[Auth] logout succ");
        synchronized (this) {
            if (force || isLogin()) {
                clear();

                Bundle bundle = new Bundle();
                bundle.putInt("k_logout_type", 1);
                broadcastAction("com.alibaba.wukong.auth.LOGOUT", bundle);
            } else {
                clear();
            }
        }
        LWP.logout();
    }

    /**
     * The field is read once into a local variable so the null check and the call use the same
     * fetcher. Outcomes: no fetcher or null params give AUTH_PARAM_ERROR, a fetch error is passed
     * through unchanged, and a throw gives AUTH_UNKNOWN_ERROR; a null callback is allowed.
     */
    void fetchLoginParams(final Callback<LoginParams> callback) {
        LoginFetcher fetcher = loginFetcher;
        if (fetcher == null) {
            TraceLogger.i("[Auth] fetcher is null");
            if (null != callback) {
                callback.onException(AUTH_PARAM_ERROR, "PARAMETER_ERR fetcher is null");
            }
            return;
        }

        try {
            fetcher.fetch(new Callback<LoginParams>() {
                @Override
                public void onSuccess(LoginParams params) {
                    if (params == null) {
                        TraceLogger.w("[Auth] fetch params is null");

                        if (null != callback) {
                            callback.onException(AUTH_PARAM_ERROR, "PARAMETER_ERR params is null");
                        }
                    } else {
                        TraceLogger.i("[Auth] fetch params success");

                        if (null != callback) {
                            callback.onSuccess(params);
                        }
                    }
                }

                @Override
                public void onException(String code, String reason) {
                    TraceLogger.e("[Auth] fetch params err " + code + " " + reason);

                    if (null != callback) {
                        callback.onException(code, reason);
                    }
                }

                @Override
                public void onProgress(LoginParams params, int progress) {

                }
            });
        } catch (Throwable e) {
            TraceLogger.e("[Auth] fetch params err", e);

            if (null != callback) {
                callback.onException(AUTH_UNKNOWN_ERROR, "UNKNOWN_ERR");
            }
        }
    }

    /**
     * With refreshSession the access token is dropped from memory and storage first, while the
     * refresh token is kept so refreshToken can still use it.
     */
    public synchronized void refreshAuth(boolean refreshSession, Callback<AuthInfo> callback) {
        if (refreshSession) {
            authInfo.aToken = null;
            AuthStorage.getInstance().clearToken();
        }

        refreshToken(callback);
    }

    /*
    使用 refreshToken 刷新 accessToken, 然后重新注册
     */
    private synchronized void refreshToken(Callback<AuthInfo> callback) {
        // Only the refresh token's hash code is logged, so the token text itself never reaches the
        // log.
        AuthInfoImpl info = loadAuthInfo();
        final String token = info == null ? null : info.rToken;

        Integer tokenHash = (token == null ? null : Integer.valueOf(token.hashCode()));
        TraceLogger.i("[Auth] refresh start " + tokenHash);

        // With no refresh token the session cannot be renewed, so it is logged out and the
        // UNAUTHORIZED status code, as a string, goes to the callback.
        if (TextUtils.isEmpty(token)) {
            TraceLogger.e("[Auth] refresh fail, token empty");

            logout();

            CallbackUtils.onException(callback, "" + Constants.Status.UNAUTHORIZED.code, "unauthorized, token is empty");
            return;
        }

        // On success this callback stores the new tokens and registers them; on an
        // authorization-type failure it falls back to a full re-login.
        TokenRefreshCallback refreshCallback = new TokenRefreshCallback(this, callback);

        RPCBaseRequestHandler<TokenRequest> rpcRequestHandler = new RPCBaseRequestHandler<TokenRequest>(refreshCallback) {
        };

        ServiceFactory.get(OAuthIService.class)
                .refreshToken(LoginRequestFactory.buildRequest(token, mContext), rpcRequestHandler);
    }

    /**
     * 状态变更广播
     */
    private void broadcastAction(String action, Bundle bundle) {
        // LocalBroadcastManager delivers only inside this process; extras are attached only when a
        // bundle is given.
        TraceLogger.i("[Auth] change to " + action);
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        lm.sendBroadcast(intent);
    }

    // token 为空时刷新或重新登录, 否则注册 token
    public void updateToken(String token) {
        // An empty token is replaced by refreshing when a refresh token exists, otherwise by
        // fetching params and logging in again with no callback and with fetch errors ignored.
        if (TextUtils.isEmpty(token)) {
            if (!TextUtils.isEmpty(authInfo.rToken)) {
                refreshToken(null);
            } else {
                // 重登录
                fetchLoginParams(new Callback<LoginParams>() {
                    @Override
                    public void onSuccess(LoginParams params) {
                        login(params, null);
                    }

                    @Override
                    public void onProgress(LoginParams params, int progress) {
                    }

                    @Override
                    public void onException(String code, String reason) {
                    }
                });
            }
        } else {
            // triggerRelog=true means an UNAUTHORIZED reply clears only the access token and does
            // not log out.
            registerToken(token, true, null, false);
        }
    }

    /**
     * Sends the token over LWP and settles the session from the reply. Callers: login (no
     * re-login, broadcast on success), updateToken (re-login allowed, no pending, no broadcast)
     * and TokenRefreshCallback (no re-login, owner-less pending, no broadcast).
     */
    final void registerToken(final String token, final boolean triggerRelog,
            final PendingCallbacks<AuthInfo> pending, final boolean broadIfSucc) {

        TraceLogger.i("[Auth] reg start %s", token == null ? null : token.hashCode());
        LWP.tokenChanged(token, new Reply<Response>() {

            public void on(Response response) {
                Constants.Status status = response.status();
                // Cloud settings are taken from every reply, before its status is looked at.
                syncCloudSettings(response);

                if (status == Constants.Status.OK) {
                    TraceLogger.i("[Auth] reg succ");

                    authInfo.authStatus = AuthInfo.AuthStatus.ONLINE;
                    authState = AuthState.SUCCESS;

                    if (broadIfSucc) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("openId", authInfo.openId);
                        bundle.putString("domain", authInfo.domain);
                        broadcastAction("com.alibaba.wukong.auth.LOGIN", bundle);
                    }

                    notifySuccess(pending, authInfo);
                    StatisticsTools.commitSuccess("reg");
                } else {
                    TraceLogger.e("[Auth] reg fail " + status.code);

                    byte pl[] = response.payload();
                    // Any failure other than UNAUTHORIZED still counts as logged in, but OFFLINE,
                    // and is reported to the callbacks as success.
                    if (status != Constants.Status.UNAUTHORIZED) {
                        authState = AuthState.SUCCESS;

                        authInfo.authStatus = AuthInfo.AuthStatus.OFFLINE;
                        notifySuccess(pending, authInfo);

                        StatisticsTools.commitSuccess("reg");

                    } else {
                        // The reason is the payload decoded with the platform default charset, or
                        // "UNKNOWN_ERR" when there is no payload; the access token is dropped and
                        // the refresh token kept.
                        String code = String.valueOf(status.code);
                        String reason = pl != null ? new String(pl) : "UNKNOWN_ERR";

                        authInfo.aToken = null;
                        AuthStorage.getInstance().clearToken();

                        // Without triggerRelog the session is ended before the error is reported;
                        // with it, only the error is reported and the session stays.
                        if (!triggerRelog) {
                            logout();
                            notifyException(pending, code, reason);
                        } else {
                            notifyException(pending, code, reason);
                        }

                        StatisticsTools.commitFail("reg", code, reason);
                    }
                }
            }
        });
    }

    /**
     * The payload is unpacked twice with the cast named "p": first into a BinaryPayload, then its
     * inner bytes into an AuthItemList, whose items become CloudSetting objects that replace the
     * stored settings. A null at any step stops quietly, exceptions are only printed, and the
     * method always returns true.
     */
    private boolean syncCloudSettings(Response response) {
        try {
            byte[] payload = response.payload();
            if (payload == null) {
                return true;
            }

            BinaryPayload binaryPayload = (BinaryPayload)CastFactory.getCast("p").cast(payload, BinaryPayload.class);
            if (binaryPayload == null) {
                return true;
            }

            byte[] items = binaryPayload.payload;
            if (items == null) {
                return true;
            }

            AuthItemList list = (AuthItemList)CastFactory.getCast("p").cast(items, AuthItemList.class);
            if (list == null) {
                return true;
            }

            ArrayList<CloudSetting> settings = new ArrayList<CloudSetting>();
            if (list.items == null) {
                return true;
            }

            for (AuthItem item : list.items) {
                CloudSetting setting = CloudSettingEntry.fromMessage(item);
                settings.add(setting);
            }

            CloudSettingServiceImpl.getInstance().replaceSettings(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Both helpers accept a null pending, as updateToken passes when nobody waits for the result.
     */
    private static <T> void notifySuccess(PendingCallbacks<T> callback, T authInfo) {
        if (null != callback) {
            callback.onSuccess(authInfo);
        }
    }

    private static void notifyException(PendingCallbacks<?> callback, String code, String reason) {
        if (null != callback) {
            callback.onException(code, reason);
        }
    }

    /**
     * UNKNOWN means no decision has been cached yet, so isLogin consults the stored profile; clear
     * sets FAILED, and registerToken or isLogin set SUCCESS.
     */
    enum AuthState {
        UNKNOWN(0),
        SUCCESS(1),
        FAILED(-1);

        private int status;

        AuthState(int status) {
            this.status = status;
        }
    }

    /**
     * Inner class so it can lock and edit the enclosing pendingCallbacks list; it gathers all
     * callbacks merged into one login and delivers a single outcome to each of them.
     */
    class PendingCallbacks<T> {
        /**
         * 所属LoginKey
         */
        private LoginKey owner;

        /**
         * 回调列表
         */
        private List<Callback<T>> callbacks = new ArrayList<Callback<T>>();

        PendingCallbacks(Callback<T> callback) {
            if (null != callback) {
                this.callbacks.add(callback);
            }
        }

        void setOwner(LoginKey owner) {
            this.owner = owner;
        }

        void addCallback(Callback<T> callback) {
            if (null != callback) {
                this.callbacks.add(callback);
            }
        }

        /**
         * The owner key is removed under the list lock first, so a new identical login cannot join
         * a batch that is already finishing; callbacks then run outside the lock.
         */
        public void onException(String code, String reason) {
            synchronized (pendingCallbacks) {
                if (owner != null) {
                    pendingCallbacks.remove(owner);
                }
            }

            for (Callback<T> callback : callbacks) {
                if (null != callback) {
                    callback.onException(code, reason);
                }
            }
        }

        public void onSuccess(T info) {
            synchronized (pendingCallbacks) {
                if (owner != null) {
                    pendingCallbacks.remove(owner);
                }
            }

            for (Callback<T> callback : callbacks) {
                if (null != callback) {
                    callback.onSuccess(info);
                }
            }
        }
    }

    /**
     * Identity of a pending login; it links to its PendingCallbacks so that login can add merged
     * callbacks to it.
     */
    static class LoginKey {
        private LoginParams params;

        private PendingCallbacks<AuthInfo> callbackList;

        LoginKey(LoginParams params) {
            this.params = params;
        }

        public void setCallbackList(PendingCallbacks<AuthInfo> callbackList) {
            this.callbackList = callbackList;
        }


        /**
         * Two keys match when their params are equal or when both bizUserId and loginToken match;
         * for example, two LoginParams objects with the same user id and token merge even if their
         * other fields differ.
         */
        @Override
        public boolean equals(Object b) {
            final LoginKey other = (LoginKey)b;
            return params.equals(other.params) ||
                    (TextUtils.equals(params.bizUserId, other.params.bizUserId) && TextUtils
                            .equals(params.loginToken, other.params.loginToken));

        }

        public PendingCallbacks<AuthInfo> getCallbackList() {
            return callbackList;
        }
    }
}
