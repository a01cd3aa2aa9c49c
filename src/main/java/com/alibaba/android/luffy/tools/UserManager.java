/*
 * Holds the logged-in user's identity, OAuth tokens and IM login data in a lazily created
 * singleton, and mirrors the identity and token fields into the security SDK's dynamic data store.
 * On first access the constructor reads that store, falls back to shared preferences when no uid
 * is found there, and migrates what it finds. It then pushes uid, name and avatar to the message
 * factory and the session state. Login and async refresh send the token request on an Rx IO thread
 * and apply handleTokenResult on the main thread, which replaces or clears the fields and rewrites
 * the store. refreshAccessTokenSync does the same on the caller's thread, the diagnoseToken
 * overloads turn expiry times or response error codes into the TOKEN_* codes, and logout clears
 * tokens and routes to the login or face identify screens.
 */
package com.alibaba.android.luffy.tools;

import android.alibaba.com.aspectj.session.UserInfoState;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.biz.account.ui.LoginActivity;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.biz.facelink.ui.IdentifyActivity;
import com.alibaba.android.luffy.facedegrade.FeatureConfig;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.rainbow_data_remote.api.account.OAuthTokenGetApi;
import com.alibaba.android.rainbow_data_remote.api.friend.AllowSendMessageApi;
import com.alibaba.android.rainbow_data_remote.api.im.IMPaaSGetIDApi;
import com.alibaba.android.rainbow_data_remote.api.im.IMPaaSLoginTokenApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthTokenGetVO;
import com.alibaba.android.rainbow_data_remote.model.bean.IMPaaSLoginTokenBean;
import com.alibaba.android.rainbow_data_remote.model.friend.AllowSendMessageVO;
import com.alibaba.android.rainbow_data_remote.model.im.IMPaaSGetIDVO;
import com.alibaba.android.rainbow_data_remote.model.im.IMPaaSLoginTokenVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.message.MessageFactory;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Manage the current logged in user's information.
 */
public class UserManager {
    private static final String TAG = "UserInfoManager";

    /**
     * Single shared instance, created on the first getInstance call under its lock.
     */
    private static UserManager instance = null;

    private String account;
    private String uid;
    private String faceId;
    private String avatar;
    private String userName;
    private String gender;
    private String dingAccount;
    private String accessToken;
    /**
     * Second copy of the access token. clearAccessToken blanks accessToken but leaves this one, so
     * getBackupAccessToken and saveTokenByLogin can still reach it, and both refresh paths send it
     * as the refresh code when refreshToken is empty.
     */
    private String accessTokenBackup;
    private String refreshToken;
    /**
     * Compared by diagnoseToken(long) against the caller's time in the server's unit. Zero, which
     * is set after clearing or when the value is missing, makes any positive diagnosis time count
     * as past this expiry.
     */
    private long refreshTokenExpiresTime;
    private long accessTokenExpiresTime;
    /**
     * Zero means not known; getImPaaSId then tries to fill it from the message manager.
     */
    private long impaasId;
    private String loginToken;
    private long loginTokenExpire;
    /**
     * Held in memory only, never persisted, and reset to null by clearAccessToken.
     */
    private List<String> userShowLabels;
    /**
     * Set by enableShutup or by the gag status response; never persisted, so it starts false on
     * each process start.
     */
    private boolean shutup;
    private String shutupHint;
    private int animojiStyle;
    /**
     * Memory only; zero until setBeginLoginTime is called.
     */
    private long beginLoginTime = 0;

    public static final String DEFAULT_AVATAR_URL = "https://images.example/avatar_default.png";

    /**
     * Results of both diagnoseToken overloads and refreshAccessTokenSync, returned widened to int.
     */
    public static final short TOKEN_VALID = 0x00;
    public static final short TOKEN_REFRESH_NEEDED = 0x01;
    public static final short TOKEN_EXPIRED = 0x02;
    public static final short TOKEN_KICKED_OFF = 0x03;

    /**
     * Called on the main thread by requestToken after handleTokenResult has updated state. success
     * receives the face id and new-user flag from the token response; fail receives the response's
     * error code and message, or "-1" and "login error" when no response came back.
     */
    public interface LoginCallback {
        void success(String face, boolean newUser);

        void fail(String errorCode, String errorMsg);
    }

    /**
     * Called on the main thread only for a non-null response, after shutup and shutupHint have
     * been updated from it.
     */
    public interface GagStatusCallback {
        void onSuccess(AllowSendMessageVO getAllowSendStatusVO);
    }

    /**
     * 定义一个查询IMPaasId的回调方法
     */
    public interface IMPaaSIdCallback {
        /**
         * Called on the main thread, and only when the response is non-null and both its transport
         * and business success flags are set.
         */
        void showIMPaasId(long id);
    }

    /**
     * Runs once, from getInstance: it loads all stored state, then tags logging, analytics and
     * crash reports with the uid when one was found.
     */
    private UserManager() {
        initUserInfo();
        if (!TextUtils.isEmpty(uid)) {
            applyUserIdentity(uid);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the whole load from
     * storage runs under this lock.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * init the current logged-in user information
     */
    private void initUserInfo() {
        // 提前读取敏感信息
        loadSensitiveUserInfo();

        // The secure store takes precedence. Preferences are read only when it yields no uid, for
        // example on the first start after the data moved.
        if (TextUtils.isEmpty(uid)) {
            loadLegacyUserInfo();

            // 旧数据迁移，保存到敏感数据管理中
            if (!TextUtils.isEmpty(uid)) {
                // Writing every loaded field into the secure store means the next start finds a
                // uid there and never reads preferences again.
                saveUserInfoToSecureStore();
            }
        }

        // Without a uid the message factory and session state are left as they are.
        if (!TextUtils.isEmpty(uid)) {
            MessageFactory.getInstance().setUserInfo(uid, userName, avatar);
            UserInfoState.getInstance().setUserInfo(uid, faceId, avatar); // 设置本地登陆者头像等数据
        }
    }

    /**
     * 从旧数据中读取数据信息
     */
    private void loadLegacyUserInfo() {
        // An exception partway through leaves the fields read before it set and the rest as
        // loadSensitiveUserInfo left them.
        try {
            faceId = PreferenceUtils.getInstance().getString("bind_face_id");
            accessToken = PreferenceUtils.getInstance().getString("access_token");
            accessTokenBackup = PreferenceUtils.getInstance().getString("access_token_backup");
            refreshToken = PreferenceUtils.getInstance().getString("refresh_token");
            uid = PreferenceUtils.getInstance().getString("user_uid");
            account = PreferenceUtils.getInstance().getString("user_account");
            avatar = PreferenceUtils.getInstance().getString("user_profile_avatar");
            userName = PreferenceUtils.getInstance().getString("user_profile_username");
            gender = PreferenceUtils.getInstance().getString("user_profile_gender");
            dingAccount = PreferenceUtils.getInstance().getString("user_bind_ding_account");
            accessTokenExpiresTime = PreferenceUtils.getInstance().getLong("access_token_expires_time", 0L);
            refreshTokenExpiresTime = PreferenceUtils.getInstance().getLong("refresh_token_expires_time", 0L);
            //IM SDK
            impaasId = PreferenceUtils.getInstance().getLong("impaas_id", 0L);
            loginToken = PreferenceUtils.getInstance().getString("impaas_login_token");
            loginTokenExpire = PreferenceUtils.getInstance().getLong("impaas_login_token_expire", 0L);
            LogUtils.i(TAG, "refreshTokenTime2 = " + accessTokenExpiresTime + " accessTokenTime2 = " + accessTokenExpiresTime);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 读取安全数据
     */
    private void loadSensitiveUserInfo() {
        // getSensitiveData returns null when the store is unavailable or throws, so any of these
        // string fields can end up null rather than empty.
        faceId = getSensitiveData("bind_face_id");
        accessToken = getSensitiveData("access_token");
        accessTokenBackup = getSensitiveData("access_token_backup");
        refreshToken = getSensitiveData("refresh_token");
        uid = getSensitiveData("user_uid");
        // Set immediately after uid is read so that later requests carry it, even a null one.
        BaseVO.setUID(uid);
        account = getSensitiveData("user_account");
        avatar = getSensitiveData("user_profile_avatar");
        userName = getSensitiveData("user_profile_username");
        gender = getSensitiveData("user_profile_gender");
        dingAccount = getSensitiveData("user_bind_ding_account");
        String strImPaasId = getSensitiveData("impaas_id");
        // Numbers are stored as decimal strings. Missing or empty text gives 0, "1700" gives
        // 1700L, and malformed text is logged and leaves the field at its previous value, which is
        // 0 on first load.
        if (TextUtils.isEmpty(strImPaasId)) {
            impaasId = 0;
        } else {
            try {
                impaasId = Long.parseLong(strImPaasId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LogUtils.i(TAG, e.toString());
            }
        }

        String strATokenExpiresTime = getSensitiveData("access_token_expires_time");
        if (TextUtils.isEmpty(strATokenExpiresTime)) {
            accessTokenExpiresTime = 0;
        } else {
            try {
                accessTokenExpiresTime = Long.parseLong(strATokenExpiresTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LogUtils.i(TAG, e.toString());
            }
        }
        String strRTokenExpiresTime = getSensitiveData("refresh_token_expires_time");
        if (TextUtils.isEmpty(strRTokenExpiresTime)) {
            refreshTokenExpiresTime = 0;
        } else {
            try {
                refreshTokenExpiresTime = Long.parseLong(strRTokenExpiresTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LogUtils.i(TAG, e.toString());
            }
        }
        loginToken = getSensitiveData("impaas_login_token");
        String strLoginTokenExpire = getSensitiveData("impaas_login_token_expire");
        if (TextUtils.isEmpty(strLoginTokenExpire)) {
            loginTokenExpire = 0;
        } else {
            try {
                loginTokenExpire = Long.parseLong(strLoginTokenExpire);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LogUtils.i(TAG, e.toString());
            }
        }

        LogUtils.i(TAG, "refreshTokenTime1 = " + accessTokenExpiresTime + " accessTokenTime1 = " + accessTokenExpiresTime);
    }

    /**
     * Tags the log, analytics (with the uid passed as both arguments) and the crash reporter with
     * the same uid.
     */
    private void applyUserIdentity(@NonNull String uid) {
        LogUtils.setUid(uid);
        AnalyticsTracker.updateUserAccount(uid, uid);
        MotuCrashReporter.getInstance().setUserNick(uid);
    }

    /**
     * saveSensitiveData removes any key whose value is null or empty, so after clearUserInfo these
     * calls delete the cleared string entries. Numbers are written as text, so a cleared expiry is
     * stored as "0" rather than removed. Both access_token and access_token_backup are written
     * from accessToken.
     */
    private void saveUserInfoToSecureStore() {
        saveSensitiveData("access_token", accessToken);
        saveSensitiveData("access_token_backup", accessToken);
        saveSensitiveData("refresh_token", refreshToken);
        saveSensitiveData("user_uid", uid);
        saveSensitiveData("user_profile_avatar", avatar);
        saveSensitiveData("bind_face_id", faceId);
        saveSensitiveData("user_account", account);
        saveSensitiveData("user_bind_ding_account", dingAccount);
        saveSensitiveData("access_token_expires_time", accessTokenExpiresTime + "");
        saveSensitiveData("refresh_token_expires_time", refreshTokenExpiresTime + "");
        saveSensitiveData("user_profile_username", userName);
        saveSensitiveData("user_profile_gender", gender);
        saveSensitiveData("impaas_id", impaasId + "");
        saveSensitiveData("impaas_login_token", loginToken);
        saveSensitiveData("impaas_login_token_expire", Long.toString(loginTokenExpire));
    }

    /**
     * 获取身份认证结果
     *
     * @return true: 认证成功, false:认证失败
     */
    private boolean handleTokenResult(OAuthTokenGetVO tokenGetVO) {
        LogUtils.e(TAG, "errorCode = " + (tokenGetVO != null ? tokenGetVO.getErrorCode() : null));
        boolean isLoginSuccess = false;
        // On business success every token field is replaced from the response, and
        // accessTokenBackup is set equal to the new access token.
        if (tokenGetVO != null && tokenGetVO.isBizSuccess()) {
            isLoginSuccess = true;
            accessToken = tokenGetVO.getAccessToken();
            accessTokenBackup = accessToken;
            uid = tokenGetVO.getUid();
            BaseVO.setUID(uid);
            faceId = tokenGetVO.getFace();
            refreshToken = tokenGetVO.getRefreshToken();
            accessTokenExpiresTime = tokenGetVO.getAccessTokenExpiresTime();
            refreshTokenExpiresTime = tokenGetVO.getRefreshTokenExpiresTime();

            // 基础数据，建立起来
            registerAgoo();
            RBApplication.getInstance().setReceiveKickOff(false);
            applyUserIdentity(uid);
        } else {
            // For error code "21005", or when a kick-off was received, this returns false at once.
            // In-memory and stored state stay untouched, skipping both the clearing and the store
            // rewrite below.
            if ((tokenGetVO != null && "21005".equals(tokenGetVO.getErrorCode())) || RBApplication.getInstance().isReceiveKickOff()) {
                return isLoginSuccess;
            }
            // Every other failure, a null response included, blanks identity and tokens; the store
            // rewrite below then removes those keys.
            clearUserInfo("saveTokenGetResult");
        }

        // Reached on success and on a cleared failure, so the message factory and session state
        // receive either the new uid or the empty string.
        saveUserInfoToSecureStore();
        MessageFactory.getInstance().setUserInfo(uid, userName, avatar);
        UserInfoState.getInstance().setUserInfo(uid, faceId, avatar); // 设置本地登陆者头像等数据
        return isLoginSuccess;
    }

    /**
     * Strings become "" rather than null, so getters see them as empty and fall back to the store
     * until the store rewrite removes the keys. accessTokenBackup, impaasId, loginToken,
     * loginTokenExpire and userShowLabels are not touched, and nothing is persisted here;
     * persisting is left to the caller.
     */
    private void clearUserInfo(String method) {
        LogUtils.e(TAG, "clearUserInfo... " + " from + " + method);
        uid = account = faceId = avatar = userName = gender = dingAccount = refreshToken = accessToken = "";
        refreshTokenExpiresTime = accessTokenExpiresTime = 0;
        BaseVO.setUID(uid);
    }

    public void setImPaaSId(long id) {
        // The id is written as decimal text, so 0 is stored as "0" rather than removed.
        impaasId = id;
        LogUtils.e(TAG, "setImPaaSId " + id);
        saveSensitiveData("impaas_id", id + "");
    }


    /**
     * 清除Acees Token
     */
    public void clearAccessToken() {
        // The empty value removes the access_token key, while the backup field and its key remain.
        // getAccessToken then falls back to the store, whose key was just removed.
        accessToken = "";
        saveSensitiveData("access_token", accessToken);
        userShowLabels = null;
    }

    public void clearCameraParams() {
        CameraParamsManager.getInstance().setRecordMode(0);
    }

    /**
     * 清除推送的消息数量
     */
    public void clearRemindCount() {
        RemindCountManager.getInstance().clearCommentRemindCount();
        RemindCountManager.getInstance().clearScoreRemindCount();
        RemindCountManager.getInstance().clearFriendRemindCount();
        RemindCountManager.getInstance().setChatRemindTotalCount(0);
    }

    /**
     * 清除登录用户的Token存活时间
     */
    public void clearTokenExpiresTime() {
        // Zero is written as the text "0", so the store keeps the keys instead of removing them.
        accessTokenExpiresTime = 0;
        saveSensitiveData("access_token_expires_time", accessTokenExpiresTime + "");
        refreshTokenExpiresTime = 0;
        saveSensitiveData("refresh_token_expires_time", refreshTokenExpiresTime + "");
    }

    /**
     * Checks the access expiry first, then the refresh expiry. With access 1000 and refresh 5000,
     * a time of 900 gives TOKEN_VALID, 3000 gives TOKEN_REFRESH_NEEDED, and 5000 gives
     * TOKEN_EXPIRED and clears the in-memory user. The store is left unchanged in that case.
     */
    public int diagnoseToken(long diagnoseTime) {
        if (diagnoseTime < accessTokenExpiresTime) {
            return TOKEN_VALID;
        } else if (diagnoseTime < refreshTokenExpiresTime) {
            return TOKEN_REFRESH_NEEDED;
        } else {
            clearUserInfo("diagnoseToken, by time");
            return TOKEN_EXPIRED;
        }
    }

    /**
     * 禁言
     */
    public void enableShutup(String hint) {
        // Local flag only: nothing is persisted and no request is sent.
        this.shutup = true;
        this.shutupHint = hint;
    }

    /**
     * Get user's access token
     *
     * @return access token or null.
     */
    public String getAccessToken() {
        // Falls back to the store when the field is empty, for example after clearUserInfo; the
        // result may be null.
        if(TextUtils.isEmpty(accessToken)){
            return getSensitiveData("access_token");
        }
        return accessToken;
    }

    /**
     * Get user's account
     *
     * @return account or null.
     */
    public String getAccount() {
        return account;
    }

    public int getAnimojiStyle() {
        return animojiStyle;
    }

    public String getBackupAccessToken() {
        // Same fallback as getAccessToken, with the test reversed: the field is used when
        // non-empty, otherwise the stored backup key.
        if(!TextUtils.isEmpty(accessTokenBackup)){
            return accessTokenBackup;
        }
        return getSensitiveData("access_token_backup");
    }

    /**
     * 获取登录开始的时间基线
     */
    public long getBeginLoginTime() {
        return beginLoginTime;
    }

    public String getDingAccount() {
        return dingAccount;
    }

    /**
     * get current user's face id
     *
     * @return face
     */
    public String getFaceId() {
        // The fallback value is returned but not written back into the field, so each call with an
        // empty field reads the store again.
        if (TextUtils.isEmpty(faceId)) {
            return getSensitiveData("bind_face_id");
        } else {
            return faceId;
        }
    }

    /**
     * 根据用户id请求impaasID
     */
    public void getIMPaasIdByUid(final long userid, final UserManager.IMPaaSIdCallback callback) {
        // The request is built and sent on the IO thread and the result is handled on the main
        // thread. A null or failed response is dropped without calling the callback.
        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(userid));
            return (IMPaaSGetIDVO) ApiRequestProxy.acquireVO(new IMPaaSGetIDApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(idvo -> {
                    if (idvo != null && idvo.isMtopSuccess() && idvo.isBizSuccess() && callback != null) {
                        callback.showIMPaasId(idvo.getId());
                    }
                });
    }

    /**
     * get current user's PaaS id
     *
     * @return long
     */
    public long getImPaaSId() {
        // The id is filled from the message manager only while it is zero and that manager reports
        // a login. The filled value is kept in memory but not saved to the store.
        if (impaasId == 0 && RBMsgManager.getInstance().isLogined()) {
            impaasId = RBMsgManager.getInstance().getUserID();
        }
        return impaasId;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public long getLoginTokenExpire() {
        return loginTokenExpire;
    }

    /**
     * A null or empty uid gives 0. Any other value goes through Long.parseLong, which throws
     * NumberFormatException for non-numeric text.
     */
    public long getLongUid() {
        String uid = getUid();
        if (TextUtils.isEmpty(uid)) {
            return 0;
        }
        return Long.parseLong(uid);
    }

    /**
     * Returns null when the SDK instance or its data store component is null, or when any
     * exception is thrown. Only the key is logged, never the value.
     */
    public String getSensitiveData(String key) {
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(RBApplication.getInstance());
            if (securityGuardManager != null) {
                IDynamicDataStoreComponent dynamicDataStoreComponent = securityGuardManager.getDynamicDataStoreComp();
                if (dynamicDataStoreComponent != null) {
                    String value = dynamicDataStoreComponent.getString(key);
                    LogUtils.i(TAG, "getSensitiveData " + key);
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getShutupHint() {
        return shutupHint;
    }

    /**
     * Get logged in user's id.
     *
     * @return uid or null.
     */
    public String getUid() {
        // Like the other getters, the stored value is returned without being cached, so the field
        // stays empty.
        if (TextUtils.isEmpty(uid)) {
            return getSensitiveData("user_uid");
        }
        return uid;
    }

    /**
     * Get current user's avatar.
     *
     * @return avatar url or null.
     */
    public String getUserAvatar() {
        if (TextUtils.isEmpty(avatar)) {
            return getSensitiveData("user_profile_avatar");
        } else {
            return avatar;
        }
    }

    /**
     * 请求用户禁言信息
     */
    public void getUserGagStatus(String uid, final GagStatusCallback callback) {
        rx.Observable.fromCallable(new Func0<AllowSendMessageVO>() {
            @Override
            public AllowSendMessageVO call() {
                // The request is sent with no parameters.
                return (AllowSendMessageVO) ApiRequestProxy.acquireVO(new AllowSendMessageApi(), null, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AllowSendMessageVO>() {
                    @Override
                    public void call(AllowSendMessageVO vo) {
                        // A null response leaves shutup, shutupHint and the callback untouched.
                        if (vo == null) {
                            return;
                        }
                        // Any non-null response overwrites both fields. shutup is true only when
                        // the error code equals "20012", while the hint takes the response's error
                        // message either way.
                        shutup = "20012".equals(vo.getErrorCode());
                        shutupHint = vo.getErrorMsg();
                        if (callback != null) {
                            callback.onSuccess(vo);
                        }
                    }
                });
    }

    /**
     * 获取用户性别
     */
    public String getUserGender() {
        if (TextUtils.isEmpty(gender)) {
            return getSensitiveData("user_profile_gender");
        } else {
            return gender;
        }
    }

    /**
     * get and cache user loginToken
     */
    public void getUserLoginToken() {
        rx.Observable.fromCallable(new Callable<IMPaaSLoginTokenVO>() {
            @Override
            public IMPaaSLoginTokenVO call() throws Exception {
                return (IMPaaSLoginTokenVO) ApiRequestProxy.acquireVO(new IMPaaSLoginTokenApi(), null, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IMPaaSLoginTokenVO>() {
                    @Override
                    public void call(IMPaaSLoginTokenVO imPaaSLoginTokenVO) {
                        if (imPaaSLoginTokenVO != null && imPaaSLoginTokenVO.isMtopSuccess() && imPaaSLoginTokenVO.isBizSuccess()) {
                            IMPaaSLoginTokenBean bean = imPaaSLoginTokenVO.getBean();
                            // saveLoginToken must run first, because the login call below reads
                            // the loginToken field it sets; a null bean leaves that token empty.
                            saveLoginToken(bean);
                            RBMsgManager.getInstance().login(uid, userName, loginToken);
                            RBMsgManager.getInstance().setCurrentUid(uid);
                        }
                    }
                });
    }

    /**
     * Get current user's name.
     */
    public String getUserName() {
        if (TextUtils.isEmpty(userName)) {
            return getSensitiveData("user_profile_username");
        } else {
            return userName;
        }
    }

    public List<String> getUserShowLabels() {
        return userShowLabels;
    }

    /**
     * Already logged in as impaasId: the manager is marked logged in, the uid is set and no token
     * is fetched. Logged in with another id, for example impaasId 0 against 42: it logs out and
     * then fetches. Not logged in: it fetches straight away.
     */
    public void imPaaSLogin() {
        LogUtils.LOG_IM_E("IMPaaS", "UserInfoManager imPaaSLogin");
        if (RBMsgManager.getInstance().isLogined()) {
            long loginedId = RBMsgManager.getInstance().getLoginedOpenID();
            LogUtils.LOG_IM_E("IMPaaS", "UserInfoManager impaas logined imPaasId " + impaasId +
                    ", loginedId " + loginedId);
            if (impaasId == loginedId) {
                // already logged.
                RBMsgManager.getInstance().logined();
                RBMsgManager.getInstance().setCurrentUid(uid);
                return;
            } else {
                RBMsgManager.getInstance().logout();
            }
        }
        getUserLoginToken();
    }

    public boolean isInvalidAvatar() {
        // Null or empty avatars count as invalid, as does any URL ending with the default image
        // name.
        return TextUtils.isEmpty(avatar) || avatar.endsWith("avatar_default.png");
    }

    /**
     * 判断是否自己
     */
    public boolean isSelf(String userID) {
        // Compares only with the field and never with the store. After clearUserInfo the field is
        // "", so only an empty userID matches.
        if (userID == null) {
            return false;
        }
        return userID.equals(uid);
    }

    public boolean isShutup() {
        return shutup;
    }

    public void login(Context context, @NonNull String account, @NonNull String code,
                      final LoginCallback callback) {
        // Clearing comes first, so a failed login leaves no earlier user in memory; the account
        // field is then taken from the argument.
        clearUserInfo("login");
        Map<String, String> params = new HashMap<>();
        params.put("grantType", "authorization_code");
        params.put("account", account);
        params.put("code", code);

        // Coordinates are sent only when AMapManager does not report them invalid.
        if (!AMapManager.isInvalidLocation(AMapManager.getInstance().getLongitude(),
                AMapManager.getInstance().getLatitude())) {
            params.put("lng", String.valueOf(AMapManager.getInstance().getLongitude()));
            params.put("lat", String.valueOf(AMapManager.getInstance().getLatitude()));
        }

        // The invite code is always added, whatever value the manager returns.
        params.put("inviteCode", InviteCodeManager.getInstance().getInviteCode());
        this.account = account;

        Map<String, String> extraParams = new HashMap<>();
        try {
            // The device id is URL-encoded as UTF-8; if encoding throws, the extras go out without
            // it.
            extraParams.put("accsDeviceId", URLEncoder.encode(com.ut.device.UTDevice.getUtdid(context), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "Utdid = " + com.ut.device.UTDevice.getUtdid(context));

        // requestToken adds deviceId to params on the IO thread before sending.
        requestToken(params, extraParams, callback);
    }

    public void logout(Context context) {
        logout(context, true);
    }

    /**
     * Registers the push alias with the current uid and resets the kick-off flag, without
     * contacting the token service.
     */
    public void onFastLoggedIn() {
        getUid();
        registerAgoo();
        RBApplication.getInstance().setReceiveKickOff(false);
    }

    private void requestToken(final Map<String, String> params, final Map<String, String> extraParams, final LoginCallback callback) {
        // Runs on the IO thread. It adds deviceId to the caller's params map when the map is
        // non-null, and passes extraParams through even when null.
        rx.Observable.fromCallable(() -> {
            OAuthTokenGetVO vo;
            if (params != null) {
                String deviceId = ApiRequestUtils.getDeviceId();
                params.put("deviceId", deviceId);
                LogUtils.i(TAG, "deviceId " + params.get("deviceId"));
            }
            OAuthTokenGetApi getApi = new OAuthTokenGetApi();
            vo = getApi.acquireVO(params, extraParams);
            return vo;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(oAuthTokenGetVO -> {
                    // handleTokenResult runs on the main thread and updates or clears state before
                    // either callback fires.
                    if (handleTokenResult(oAuthTokenGetVO)) {
                        if (callback != null) {
                            callback.success(oAuthTokenGetVO.getFace(), oAuthTokenGetVO.isNew());
                        }
                    } else {
                        if (callback != null) {
                            callback.fail(oAuthTokenGetVO != null ? oAuthTokenGetVO.getErrorCode() : "-1",
                                    oAuthTokenGetVO != null ? oAuthTokenGetVO.getErrorMsg() : "login error");
                        }
                    }
                });
    }

    /**
     * Refresh user login token in asynchronous way
     */
    public void refreshAccessTokenAsync() {
        // The async refresh sends grantType and the refresh code and has no callback; the outcome is
        // visible only through the stored state.
        Map<String, String> params = new HashMap<>();
        params.put("grantType", "refresh_token");
        // requestToken adds deviceId, and the result reaches state only through handleTokenResult.
        params.put("refreshCode", TextUtils.isEmpty(refreshToken) ? getBackupAccessToken() : refreshToken);
        requestToken(params, null, null);
    }

    /**
     * Refresh user login token in synchronous way.
     *
     * @return diagnosed token status.
     */
    public int refreshAccessTokenSync() {
        // Sends the request and applies handleTokenResult on the caller's thread, unlike the async
        // path, which applies results on the main thread.
        Map<String, String> params = new HashMap<>();
        params.put("grantType", "refresh_token");
        String deviceId = ApiRequestUtils.getDeviceId();
        params.put("deviceId", deviceId);
        if (TextUtils.isEmpty(refreshToken)) {
            params.put("refreshCode", getBackupAccessToken());
        } else {
            params.put("refreshCode", refreshToken);
        }
        OAuthTokenGetVO vo = new OAuthTokenGetApi().acquireVO(params, null);
        boolean saved = handleTokenResult(vo);
        // The status comes from the response's error code, not from the expiry times; a failure
        // that code does not name still counts as one.
        int ret = diagnoseToken(vo);
        // Example: with a null response, handleTokenResult returns false and diagnoseToken(null)
        // gives TOKEN_VALID. ret therefore becomes TOKEN_KICKED_OFF when a kick-off was received,
        // and TOKEN_EXPIRED otherwise.
        if (!saved && ret == TOKEN_VALID) {
            ret = RBApplication.getInstance().isReceiveKickOff() ? TOKEN_KICKED_OFF : TOKEN_EXPIRED;
        }
        return ret;
    }

    public void registerAgoo() {
        // getUid may return the stored value or null, and that value is passed to the push service
        // as the user id.
        AliServiceAccess.setUserID(RBApplication.getInstance(), getUid());
    }

    public void saveLoginToken(IMPaaSLoginTokenBean bean) {
        // A null bean clears both values; saving then removes the token key and stores the expiry
        // as "0".
        if (bean == null) {
            loginTokenExpire = 0;
            loginToken = "";
        } else {
            loginToken = bean.getLogin_token();
            loginTokenExpire = bean.getExpire();
        }
        saveSensitiveData("impaas_login_token", loginToken);
        saveSensitiveData("impaas_login_token_expire", Long.toString(loginTokenExpire));
    }

    /**
     * A null or empty value removes the key instead of storing "". Exceptions are only printed, so
     * memory and store can differ after a failed write.
     */
    public void saveSensitiveData(String name, String value) {
        LogUtils.i(TAG, "saveSensitiveData " + name);
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(RBApplication.getInstance());
            if (securityGuardManager != null) {
                IDynamicDataStoreComponent dynamicDataStoreComponent = securityGuardManager.getDynamicDataStoreComp();
                if (dynamicDataStoreComponent != null) {
                    if (TextUtils.isEmpty(value)) {
                        dynamicDataStoreComponent.removeString(name);
                    } else {
                        dynamicDataStoreComponent.putString(name, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveTokenByLogin() {
        // Promotes the stored backup token to be the primary one, both in memory and under both
        // keys. If no backup is stored, both keys are removed.
        accessToken = getSensitiveData("access_token_backup");
        accessTokenBackup = accessToken;
        saveSensitiveData("access_token", accessToken);
        saveSensitiveData("access_token_backup", accessTokenBackup);
    }

    /**
     * Set logged in account.
     */
    public void setAccount(String account) {
        this.account = account;
        saveSensitiveData("user_account", account);
    }

    /**
     * 设置登录开始的时间基线
     */
    public void setBeginLoginTime(long beginLoginTime) {
        this.beginLoginTime = beginLoginTime;
    }

    /**
     * set dingding account
     */
    public void setDingAccount(String account) {
        this.dingAccount = account;
        saveSensitiveData("user_bind_ding_account", account);
    }

    /**
     * Set user's face id.
     */
    public void setFaceId(String faceId) {
        this.faceId = faceId;
        saveSensitiveData("bind_face_id", faceId);
        // Only the session state is updated, because the message factory takes uid, name and
        // avatar but no face id.
        UserInfoState.getInstance().setUserInfo(uid, this.faceId, avatar);
    }

    public void setUserAvatar(String avatar) {
        this.avatar = avatar;
        saveSensitiveData("user_profile_avatar", avatar);
        // The avatar goes to both the message factory and the session state, each together with
        // the current uid.
        MessageFactory.getInstance().setUserInfo(uid, userName, this.avatar);
        UserInfoState.getInstance().setUserInfo(uid, this.faceId, this.avatar);
    }

    public void setUserAvatarAndName(String avatar, String nickName) {
        // Two separate writes, so the message factory is updated once with the new avatar and the
        // old name, then again with both.
        setUserAvatar(avatar);
        setUserName(nickName);
    }

    /**
     * 设置用户性别
     */
    public void setUserGender(String gender) {
        this.gender = gender;
        saveSensitiveData("user_profile_gender", gender);
    }

    /**
     * Set user's name.
     */
    public void setUserName(String userName) {
        this.userName = userName;
        saveSensitiveData("user_profile_username", userName);
        // Only the message factory is updated, because the session state takes no name.
        MessageFactory.getInstance().setUserInfo(uid, this.userName, avatar);
    }

    public void setUserShowLabels(List<String> userShowLabels) {
        this.userShowLabels = userShowLabels;
    }

    /**
     * logout current logged-in user.
     */
    public void logout(Context context, boolean clearAgoo) {
        // Captured before any cleanup; it is used only by the already-logged-out route below.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        LogUtils.e(TAG, " activity = " + activity);
        // 先让消息模块清理对应的数据
        RBMsgManager.getInstance().logout();
        // Already logged out: cleanup is skipped and the identify route opens at once, clearing
        // the task; the posted navigation below is not reached.
        if (TextUtils.isEmpty(getAccessToken())) {
            LogUtils.w(TAG, "logout already logged out.");
            ARouter.getInstance().build("/rainbow/face/identify")      //实名认证/更改人脸入口
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .withInt("extra_face_identify", 13)
                    .navigation(activity);
            return;
        }

        // Order of cleanup: access token and labels, remind counts, camera mode, then the push
        // binding.
        clearAccessToken();
        clearRemindCount();
        clearCameraParams(); // 清理拍摄属性设置

        // true removes the user id from the push service. false only unbinds the alias.
        if(clearAgoo) {
            AliServiceAccess.removeUserId(RBApplication.getInstance());
        }else{
            AliServiceAccess.unbindAgoo();
        }

        // While activities remain, navigation is posted to the main looper so it runs after this
        // call returns and reads the top activity at that time. With no activities the process
        // exits.
        if(ActivityStack.getInstance().getActivityCount()>0){
            new Handler(Looper.getMainLooper()).post(() -> {
                Activity activity1 = ActivityStack.getInstance().getTopActivity();
                LogUtils.e(TAG, "activity = " + activity1);
                if(activity1!=null){
                    // Nothing opens when the login or identify screen is already on top. Face
                    // degrade mode or an empty face id opens login and register, and otherwise the
                    // identify route opens.
                    if (activity1 instanceof LoginActivity){
                        return;
                    }else if(activity1 instanceof IdentifyActivity){
                        return;
                    }else if(FeatureConfig.getInstance().needFaceDegradeService() || TextUtils.isEmpty(faceId)){
                        RBActivityLauncherUtils.enterLoginAndRegisterActivity(ActivityStack.getInstance().getTopActivity(),
                                8, true);
                    }else{
                        ARouter.getInstance().build("/rainbow/face/identify")      //实名认证/更改人脸入口
                                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .withInt("extra_face_identify", 13)
                                .navigation(activity1);
                    }
                }
            });
        }else {
            System.exit(0);
        }
    }

    /**
     * A null response, an empty error code, business success or any unlisted code all give
     * TOKEN_VALID. For example, "21004" without a kick-off clears the in-memory user and gives
     * TOKEN_EXPIRED, while with a kick-off it gives TOKEN_KICKED_OFF and clears nothing.
     */
    public int diagnoseToken(BaseVO vo) {
        if (vo == null || TextUtils.isEmpty(vo.getErrorCode())) {
            return TOKEN_VALID;
        }

        if (vo.isBizSuccess()) {
            return TOKEN_VALID;
        }
        switch (vo.getErrorCode()) {
            case "21001":
                return TOKEN_REFRESH_NEEDED;
            case "21002":
            case "21004":
                if (RBApplication.getInstance().isReceiveKickOff()) {
                    LogUtils.e(TAG, " user kick off");
                    return TOKEN_KICKED_OFF;
                }
                clearUserInfo("diagnoseToken by BaseVO");
                return TOKEN_EXPIRED;
            case "21003":
            case "21005":
                return TOKEN_KICKED_OFF;
            default:
                return TOKEN_VALID;
        }
    }
}
