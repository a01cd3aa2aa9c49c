/*
 * Adapts the wukong SDK to the protocol layer's Extension hooks: it supplies auth, cache and vip
 * headers, fixed server URIs outside the online environment, and a serialized snapshot of the two
 * sync streams. On construction it sets the "sy" sync version from cloud settings and registers a
 * local receiver that changes that version again on login, logout and kickout. That version is
 * shared state: isSupportMultiChannel reads it back, so authSyncContext sends a payload only when
 * it is at least 6. Values are read from AuthService, WKManager and cloud settings at call time
 * rather than cached here.
 */
package com.alibaba.wukong.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.wukong.WKConstants;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.settings.CloudSetting;
import com.alibaba.wukong.settings.CloudSettingServiceImpl;
import com.alibaba.wukong.sync.SyncService;
import com.alibaba.wukong.utils.Utils;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.Config;
import com.selrovel.protocol.android.DeviceListener;
import com.selrovel.protocol.android.Extension;
import com.selrovel.protocol.android.TokenListener;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vip协议拦截器, 用于在协议层添加一些wukong/wukong-im模块的特殊逻辑
 */
public class AuthExtension extends Extension {
    /**
     * Used for broadcast registration and for user agent and app key lookups; kept exactly as
     * passed to the constructor.
     */
    protected Context mContext;

    public AuthExtension(Context context) {
        mContext = context;
        // Runs inside the constructor, so the sync version is set and the receiver registered
        // before any hook can be called on this instance.
        initData();
    }

    /**
     * Copies a SyncState into the wire model field by field: highPts goes to version, pts to
     * ackId, seq to updateTime, syncToken to tag and timestamp to seqId. A null state yields null,
     * but authSyncContext substitutes a zeroed state before calling this.
     */
    private SyncTopicModel convertTOSyncTopicModel(SyncState state) {
        if (state == null) {
            return null;
        }
        SyncTopicModel model = new SyncTopicModel();
        model.version = state.highPts;
        model.ackId = state.pts;
        model.updateTime = state.seq;
        model.tag = state.syncToken;
        model.seqId = state.timestamp;
        return model;
    }

    /**
     * 读取云端配置的sync版本, 最大为6
     */
    private int getSyncVersion() {
        // 6 is kept when the setting is absent, empty or not all digits. For example "4" gives 4,
        // "9" is capped to 6, "0" gives 0, and "v5" keeps 6.
        int syncVer = 6;
        CloudSetting syncVersion = CloudSettingServiceImpl.getInstance().getSetting("wk_sync", "wk_sync_version");
        if (syncVersion != null) {
            String strVersion = syncVersion.getValue();
            if (!TextUtils.isEmpty(strVersion) && TextUtils.isDigitsOnly(strVersion)) {
                int ver = Utils.toInt(strVersion);
                syncVer = ver > 6 ? 6 : ver;
            }
        }
        return syncVer;
    }

    /**
     * 返回wukong sdk版本号
     */
    private synchronized String getVersion() {
        String wv = WKManager.getWKVersion();
        TraceLogger.i("[Auth] cacheHeader wv " + wv);
        return wv;
    }

    private void initData() {
        try {
            // Seeds the "sy" version that isSupportMultiChannel reads back.
            WKManager.setVersion("sy", getSyncVersion());

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.alibaba.wukong.auth.LOGIN");
            filter.addAction("com.alibaba.wukong.auth.KICKOUT");
            filter.addAction("com.alibaba.wukong.auth.LOGOUT");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(new AuthStateReceiver(), filter);
        } catch (Exception e) {
            // Exceptions from either step are only printed, so a failure here leaves the extension
            // usable but possibly without the receiver's version updates.
            e.printStackTrace();
        }
    }

    /**
     * 判断是否支持多通道sync
     */
    private boolean isSupportMultiChannel() {
        // True only when AuthService is initialized and the "sy" version is at least 6. A version
        // of 4 or 0 returns false, while a cloud value of 9, stored as 6, returns true.
        if (!AuthService.getInstance().isInitialized()) {
            return false;
        }
        int syncVersion = WKManager.getVersion("sy");
        if (syncVersion <= 0) {
            return false;
        }
        return syncVersion >= 6;
    }

    /**
     * 添加授权头域信息
     */
    @Override
    public Map<String, String> authHeaders() {
        // Gets a "sync" key only when SyncService has a state; otherwise the returned map is
        // empty, never null.
        Map<String,String> extra = new HashMap<>();
        //计算sync值
        SyncState syncState = SyncService.getInstance().getSyncInfo();
        if ( syncState != null) {
            extra.put("sync",  syncState.toKey());
        }
        return extra;
    }

    @Override
    public byte[] authSyncContext() {
        // With multi-channel off this hook returns null rather than an empty payload.
        if (!isSupportMultiChannel()) {
            TraceLogger.i("[Auth] multiChannel off");
            return null;
        }
        SyncState syncState = SyncService.getInstance().getSyncInfo();
        // A missing state is replaced by zero counters and an empty token, so the payload always
        // carries both topics.
        if (syncState == null) {
            syncState = new SyncState();
            syncState.highPts = 0L;
            syncState.seq = 0L;
            syncState.pts = 0L;
            syncState.timestamp = 0L;
            syncState.syncToken = "";
            syncState.topic = "sync";
        }
        TraceLogger.i("[Auth] syncInfo " + syncState.toString());
        // The map ends up with exactly two entries, "sync" and "synca", each built by
        // convertTOSyncTopicModel.
        AuthEntryMap map = new AuthEntryMap();
        map.entries = new HashMap<String,SyncTopicModel>();
        map.entries.put("sync", convertTOSyncTopicModel(syncState));
        // The same local variable is reused for the second stream's state.
        syncState = SyncService.getInstance().getSyncAInfo();
        if (syncState == null) {
            syncState = new SyncState();
            syncState.highPts = 0L;
            syncState.seq = 0L;
            syncState.pts = 0L;
            syncState.timestamp = 0L;
            syncState.syncToken = "";
            syncState.topic = "synca";
        }
        TraceLogger.i("[Auth] syncaInfo " + syncState.toString());
        map.entries.put("synca", convertTOSyncTopicModel(syncState));
        byte[] data = null;
        try {
            // Serializes with the "p" cast; on any exception the error is logged and null is
            // returned, the same result as when multi-channel is off.
            data = CastFactory.getCast("p").cast(map, false);
        } catch (Exception e) {
            TraceLogger.i("[Auth] authSyncContext cast error " + e.getMessage());
        }
        return data;
    }

    /**
     * 服务器上传下来的要求客户端更新缓存信息的头域信息
     */
    @Override
    public Map<String, String> cacheHeaders() {
        Map<String, String> cacheHeader = new HashMap<String, String>();
        cacheHeader.put("ua", WKManager.getUserAgent(mContext));
        cacheHeader.put("did", AuthService.getInstance().getDeviceId());
        cacheHeader.put("app-key", getAppKey());
        cacheHeader.put("wv", getVersion());
        // set-ver is the last cloud-setting update time, the value SettingPushHandler saves after
        // a successful replace.
        cacheHeader.put("set-ver", "" + CloudSettingServiceImpl.getInstance().getLastUpdateTime());
        // The index version is stored per user: with openId 42 the key is "CS_IDX_VER42", and
        // before init the openId is 0. An empty or missing value is sent as "0".
        String indexVer = AuthStorage.getInstance().getString("CS_IDX_VER" + AuthService.getInstance().getOpenId());
        cacheHeader.put("cs-idx-ver", TextUtils.isEmpty(indexVer)?"0":indexVer);
        return cacheHeader;
    }

    /**
     * 不需要验证验证信息的uri定义
     */
    @Override
    public final List<String> noAuthUris() {
        // Fixed-size list of the login and token-refresh paths; adding to it throws
        // UnsupportedOperationException, and final keeps subclasses from overriding it.
        return Arrays.asList("/r/OAuthI/refreshToken", "/r/OAuthI/login", "/r/OAuthI/alogin");
    }

    /**
     * 需求要求设备验证通过, 针对token的一些操作
     */
    @Override
    public final void tokenRequired() {
        TraceLogger.i("[Auth] token require");
        // Reads the current access token and stores it back through setAccessToken, which passes
        // it to the manager's updateToken; before AuthService is initialized the read gives null
        // and the write does nothing.
        String token = AuthService.getInstance().getAccessToken();
        AuthService.getInstance().setAccessToken(token);
    }

    @Override
    public String getBizUserId() {
        return AuthService.getInstance().getBizUserId();
    }

    /**
     * Token过期回调方法, 通知token失效
     */
    @Override
    public final void tokenInvalid() {
        TraceLogger.i("[Auth] token invalid");
        // resetSession asks the auth manager to refresh with the flag set to true and no callback;
        // it does nothing before init.
        AuthService.getInstance().resetSession();
    }

    /**
     * 获取vip参数
     */
    @Override
    protected Map<String, String> vipParams() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("appkey", getAppKey());
        WKConstants.Environment environment = WKManager.getEnvironment();

        // env is added only outside ONLINE, so online requests carry no env key.
        if (environment != WKConstants.Environment.ONLINE) {
            p.put("env", environment.getValue());
        }

        AuthInfo authInfo = AuthService.getInstance().latestAuthInfo();
        // A missing auth record is treated as openId 0.
        long openId = authInfo == null ? 0L : authInfo.getOpenId();

        // Writes the global Config._UID as openId@domain, e.g. 42 and domain "a" give "42@a"; with
        // openId 0 the previous value is left unchanged.
        if (openId != 0L) {
            Config._UID = openId + "@" + authInfo.getDomain();
        }

        // mainOrgId comes from the Extension base class; orgId is sent only when it is nonzero.
        long orgId = mainOrgId();
        if (orgId != 0L) {
            p.put("orgId", String.valueOf(orgId));
        }
        return p;
    }

    /**
     * 用户自定义的UA头域
     */
    @Override
    public String getUserAgent() {
        return WKManager.getUserAgent(mContext);
    }

    @Override
    public synchronized String getVersionName() {
        return WKManager.getWKVersionName();
    }

    /**
     * 返回vhost
     */
    @Override
    public String vhost() {
        return "WK";
    }

    @Override
    public URI fixedServerURI() {
        // DEBUG and PRERELEASE get fixed URIs; every other environment returns null.
        if (WKManager.getEnvironment() == WKConstants.Environment.DEBUG) {
            return URI.create("lws://lws-daily.example:443?sni=test");
        }

        if (WKManager.getEnvironment() == WKConstants.Environment.PRERELEASE) {
            return URI.create("lws://lws-pre.example:443");
        }

        return null;
    }

    @Override
    public URI fixedShortServerURI() {
        // Same environment split as fixedServerURI, but for the short-connection endpoint.
        if (WKManager.getEnvironment() == WKConstants.Environment.DEBUG) {
            return URI.create("lws://lws-short-daily.example:7000?sni=test");
        }

        if (WKManager.getEnvironment() == WKConstants.Environment.PRERELEASE) {
            return URI.create("lws://lws-short-pre.example:443");
        }

        return null;
    }

    protected String getAppKey() {
        return WKManager.getAppKey(mContext);
    }

    /**
     * Both result callbacks are final with empty bodies, so these results are ignored here and
     * subclasses cannot override them.
     */
    @Override
    public final void deviceAuthResult(DeviceListener.DeviceAuthResult deviceAuthResult) {}

    @Override
    public final void tokenAuthResult(TokenListener.AuthResult authResult) {}

    /**
     * LOGIN re-reads the cloud sync version, LOGOUT and KICKOUT restore the default 6, and any
     * other action is ignored.
     */
    class AuthStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.alibaba.wukong.auth.LOGIN".equals(action)) {
                WKManager.setVersion("sy", getSyncVersion());
            } else if ("com.alibaba.wukong.auth.LOGOUT".equals(action) || "com.alibaba.wukong.auth.KICKOUT".equals(action)) {
                WKManager.setVersion("sy", 6);
            }
        }
    }

}
