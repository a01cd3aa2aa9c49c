/*
 * Keeps the signed-in user's OAuth tokens, their expiry times and profile fields in memory,
 * mirrored to PreferenceUtils, behind a lazily created singleton. login and the refresh methods
 * build a grant-type request for OAuthTokenGetApi; saveTokenGetResult stores a successful reply,
 * or clears the fields on failure, then writes everything back to preferences. The two
 * diagnoseToken overloads turn either the clock or a server reply into one of the RET_ codes, and
 * may clear the session. logout drops the access token, push binding and remind counts, then sends
 * the top screen to login or face identification on the main thread.
 */
package com.alibaba.android.luffy.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.luffy.settingpush.SettingPushUtil;
import com.alibaba.android.rainbow_data_remote.api.account.OAuthTokenGetApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthTokenGetVO;
import com.alibaba.android.rainbow_infrastructure.OpenIMHelper;
import com.alibaba.android.rainbow_infrastructure.functional.Action;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.ut.device.UTDevice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserInfoManager {
    /**
     * Created on first call to getInstance and kept for the process lifetime; every caller shares
     * the same fields.
     */
    private static UserInfoManager mInstance;
    private static final String TAG = UserInfoManager.class.getSimpleName();
    private String mAccessToken;
    private String mRefreshToken;
    private String mUid;
    private String mFaceId;
    private String mAvatar;
    private String mUserName;
    private String mAccount;
    private int mAnimojiStyle;

    /**
     * Absolute times compared against the now passed to diagnoseToken; 0 means unknown, which
     * makes that check report the refresh token as expired.
     */
    private long mAccessTokenExpiresTime;
    private long mRefreshTokenExpiresTime;

    /**
     * Only stored and returned here; no method in this class reads it for its own logic.
     */
    private long mBeginLoginTime = 0;

    /**
     * Results of both diagnoseToken overloads and refreshAccessTokenSync; RET_NONE means no action
     * is needed.
     */
    public static final short RET_NONE = 0;
    public static final short RET_ACCESSTOKEN_INVALID = 1;
    public static final short RET_REFRESHTOKEN_INVALID = 2;
    public static final short RET_ACCESSTOKEN_KICKOFF = 3;

    public interface LoginCallback {
        void success(String faceId, boolean canEditUsername);

        void fail(String code, String msg);
    }

    /**
     * Restores the session from preferences so a restarted process stays signed in; a stored uid
     * is also pushed to logging and analytics at once.
     */
    private UserInfoManager() {
        mFaceId = PreferenceUtils.getInstance().getString("bind_face_id");
        mAccessToken = PreferenceUtils.getInstance().getString("access_token");
        mRefreshToken = PreferenceUtils.getInstance().getString("refresh_token");
        mUid = PreferenceUtils.getInstance().getString("user_uid");
        mAccount = PreferenceUtils.getInstance().getString("user_account");
        mAvatar = PreferenceUtils.getInstance().getString("user_profile_avatar");
        mUserName = PreferenceUtils.getInstance().getString("user_profile_username");

        mAccessTokenExpiresTime = PreferenceUtils.getInstance().getLong("access_token_expires_time", 0);
        mRefreshTokenExpiresTime = PreferenceUtils.getInstance().getLong("refresh_token_expires_time", 0);

        if (!TextUtils.isEmpty(mUid)) {
            initLogUid(mUid);
        }
    }

    /**
     * Synchronized so two threads racing on the first call cannot each build an instance with its
     * own copy of the fields.
     */
    public synchronized static UserInfoManager getInstance() {
        if (null == mInstance) {
            mInstance = new UserInfoManager();
        }

        return mInstance;
    }

    /**
     * clearUserInfo empties only the field, not the preference, so after a clear this falls back
     * to whatever value was last persisted.
     */
    public String getAccessToken() {
        if (TextUtils.isEmpty(mAccessToken)) {
            return PreferenceUtils.getInstance().getString("access_token");
        } else {
            return mAccessToken;
        }
    }

    public String getUid() {
        if (TextUtils.isEmpty(mUid)) {
            return PreferenceUtils.getInstance().getString("user_uid");
        } else {
            return mUid;
        }
    }

    public String getFaceId() {
        if (TextUtils.isEmpty(mFaceId)) {
            return PreferenceUtils.getInstance().getString("bind_face_id");
        } else
            return mFaceId;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setFaceId(String faceId) {
        mFaceId = faceId;
        PreferenceUtils.getInstance().savePreferences("bind_face_id", mFaceId);
    }

    public void setUserAvatarAndName(String userAvatar, String userName) {
        setUserAvatar(userAvatar);
        setUserName(userName);
    }

    public void setUserName(String userName) {
        mUserName = userName;
        PreferenceUtils.getInstance().savePreferences("user_profile_username", userName);
    }

    public void setUserAvatar(String userAvatar) {
        mAvatar = userAvatar;
        PreferenceUtils.getInstance().savePreferences("user_profile_avatar", mAvatar);
    }

    public void setAccount(String account) {
        mAccount = account;
        PreferenceUtils.getInstance().savePreferences("user_account", mAccount);
    }

    public String getUserAvatar() {
        if (TextUtils.isEmpty(mAvatar)) {
            return PreferenceUtils.getInstance().getString("user_profile_avatar");
        } else {
            return mAvatar;
        }
    }

    public String getUserName() {
        if (TextUtils.isEmpty(mUserName)) {
            return PreferenceUtils.getInstance().getString("user_profile_username");
        } else {
            return mUserName;
        }
    }

    /**
     * Wipes the in-memory session before the request; mAccount is set afterwards so that a failed
     * login still persists the attempted account in saveTokenGetResult.
     */
    public void login(final Context context, @NonNull String account, @NonNull String code, final LoginCallback cb) {
        clearUserInfo("login");

        final Map<String, String> body = new HashMap<>();
        body.put("grantType", "authorization_code");
        body.put("account", account);
        body.put("code", code);
        mAccount = account;

        Map<String, String> head = new HashMap<>();
        // The device id goes URL-encoded in a header; if UTF-8 encoding throws, the request is
        // still sent without that header.
        try {
            head.put("accsDeviceId", URLEncoder.encode(UTDevice.getUtdid(context), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "Utdid = " + UTDevice.getUtdid(context));

        callOAuthTokenGetApi(body, head, cb);
    }

    /**
     * Decides purely from the stored expiry times: with access expiry 900, refresh expiry 2000 and
     * now 1000, the first test fails, the second passes, and the result is
     * RET_ACCESSTOKEN_INVALID. Only the fully expired case clears the in-memory user fields.
     */
    public int diagnoseToken(long now) {
        LogUtils.e(TAG, "current " + new Date(now));
        LogUtils.e(TAG, "mAccessTokenExpiresTime " + new Date(mAccessTokenExpiresTime));
        LogUtils.e(TAG, "mRefreshTokenExpiresTime " + new Date(mRefreshTokenExpiresTime));
        int result = RET_NONE;
        if (now < mAccessTokenExpiresTime) {
            result = RET_NONE;
        } else if (now < mRefreshTokenExpiresTime) {
            result = RET_ACCESSTOKEN_INVALID;
        } else {
            result = RET_REFRESHTOKEN_INVALID;
            clearUserInfo("diagnoseToken, by time");
        }

        return result;
    }

    /**
     * Maps a server reply's error code to a RET_ code; a null reply, a successful reply or an
     * unlisted code all give RET_NONE.
     */
    public int diagnoseToken(BaseVO vo) {
        int errCode = RET_NONE;

        if (vo != null) {
            if (!vo.isBizSuccess()) {
                switch (vo.getErrorCode()) {
                    case "21001":
                        errCode = RET_ACCESSTOKEN_INVALID;
                        break;
                    case "21003":
                        errCode = RET_ACCESSTOKEN_INVALID;
                        break;
                    case "21002":
                    case "21004":
                        // The same codes mean a kick-off when the application has already flagged
                        // one; otherwise the session is treated as ended and the in-memory user
                        // fields are cleared.
                        if (RBApplication.getInstance().isReceiveKickOff()) {
                            LogUtils.e(TAG, " user kick off");
                            errCode = RET_ACCESSTOKEN_KICKOFF;
                        } else {
                            errCode = RET_REFRESHTOKEN_INVALID;
                            clearUserInfo("diagnoseToken by BaseVO");
                        }
                        break;
                    case "21005":
                        errCode = RET_ACCESSTOKEN_KICKOFF;
                        break;
                }
            }
        }

        return errCode;
    }

    /**
     * Sends the grant type and refresh code, and no header. The outcome only updates stored state;
     * no callback is notified.
     */
    public void refreshAccessTokenAsync() {
        Map<String, String> body = new HashMap<>();
        body.put("grantType", "refresh_token");
        // When no refresh token is in memory, the value under access_token_backup is sent instead;
        // saveTokenGetResult writes the access token, not the refresh token, under that key.
        if (TextUtils.isEmpty(mRefreshToken)) {
            body.put("refreshCode", PreferenceUtils.getInstance().getString("access_token_backup"));
        } else {
            body.put("refreshCode", mRefreshToken);
        }
        callOAuthTokenGetApi(body, null, null);
    }

    /**
     * Runs the request on the calling thread and returns once the reply is handled, unlike
     * refreshAccessTokenAsync.
     */
    public int refreshAccessTokenSync() {
        Map<String, String> body = new HashMap<>();
        body.put("grantType", "refresh_token");
        if (TextUtils.isEmpty(mRefreshToken)) {
            body.put("refreshCode", PreferenceUtils.getInstance().getString("access_token_backup"));
        } else {
            body.put("refreshCode", mRefreshToken);
        }

        OAuthTokenGetVO vo = new OAuthTokenGetApi().acquireVO(body, null);

        // saveTokenGetResult runs first so that a success updates the tokens before the reply is
        // diagnosed.
        boolean saved = saveTokenGetResult(vo);
        int ret = diagnoseToken(vo);
        // A failed save whose error code diagnoseToken does not recognise, such as a null reply,
        // must still not report RET_NONE, so the kick-off flag picks between kick-off and an
        // invalid refresh token.
        if (!saved && ret == RET_NONE) {
            ret = RBApplication.getInstance().isReceiveKickOff() ? RET_ACCESSTOKEN_KICKOFF : RET_REFRESHTOKEN_INVALID;
        }
        return ret;
    }

    /**
     * Runs the request on the io scheduler and handles the reply on the main thread; cb may be
     * null, in which case only stored state changes.
     */
    private void callOAuthTokenGetApi(final Map<String, String> body, final Map<String, String> head, final LoginCallback cb) {
        Observable.<OAuthTokenGetVO>fromCallable(new Callable<OAuthTokenGetVO>() {
            @Override
            public OAuthTokenGetVO call() throws Exception {
                return new OAuthTokenGetApi().acquireVO(body, head);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<OAuthTokenGetVO>() {
            @Override
            public void call(OAuthTokenGetVO tokenGetVO) {
                if (saveTokenGetResult(tokenGetVO)) {
                    if (null != cb) {
                        cb.success(tokenGetVO.getFace(), tokenGetVO.isNew());
                    }
                } else {
                    if (null != cb) {
                        // A null reply is reported to the callback as code "-1" with a generic
                        // message.
                        String errCode = (null != tokenGetVO ? tokenGetVO.getErrorCode() : "-1");
                        String errMsg = (null != tokenGetVO ? tokenGetVO.getErrorMsg() : "login error");
                        cb.fail(errCode, errMsg);
                    }
                }
            }
        });
    }

    /**
     * Returns true only for a non-null reply marked as business success; that path also
     * re-registers push with the new uid, clears the kick-off flag and updates the log uid.
     */
    private boolean saveTokenGetResult(OAuthTokenGetVO tokenGetVO) {
        boolean result = false;
        LogUtils.e(TAG, "errorCode = " + (tokenGetVO != null ? tokenGetVO.getErrorCode() : null));
        if (tokenGetVO != null && tokenGetVO.isBizSuccess()) {
            mAccessToken = tokenGetVO.getAccessToken();
            mUid = tokenGetVO.getUid();
            mFaceId = tokenGetVO.getFace();

            mRefreshToken = tokenGetVO.getRefreshToken();

            mAccessTokenExpiresTime = tokenGetVO.getAccessTokenExpiresTime();
            mRefreshTokenExpiresTime = tokenGetVO.getRefreshTokenExpiresTime();
            // Called after mUid is set because registerAgoo reads the uid through getUid.
            registerAgoo();

            RBApplication.getInstance().setReceiveKickOff(false);
            result = true;
            initLogUid(mUid);
        } else {
            // When kicked off, keep the stored user info untouched
            if ((tokenGetVO != null && "21005".equals(tokenGetVO.getErrorCode()))
                    || RBApplication.getInstance().isReceiveKickOff()) {
                // Returns before clearUserInfo and before the preference writes below, so both
                // memory and storage keep the previous session.
                return result;
            } else {
                clearUserInfo("saveTokenGetResult");
            }
        }
        // Reached on success and on an ordinary failure; after a failure the cleared fields are
        // written here, so empty values replace the stored session. The user name key is not
        // written by this method.
        PreferenceUtils.getInstance().savePreferences("access_token", mAccessToken);
        PreferenceUtils.getInstance().savePreferences("access_token_backup", mAccessToken);
        PreferenceUtils.getInstance().savePreferences("refresh_token", mRefreshToken);
        PreferenceUtils.getInstance().savePreferences("user_uid", mUid);
        PreferenceUtils.getInstance().savePreferences("user_profile_avatar", mAvatar);
        PreferenceUtils.getInstance().savePreferences("bind_face_id", mFaceId);
        PreferenceUtils.getInstance().savePreferences("user_account", mAccount);
        PreferenceUtils.getInstance().savePreferences("access_token_expires_time", mAccessTokenExpiresTime);
        PreferenceUtils.getInstance().savePreferences("refresh_token_expires_time", mRefreshTokenExpiresTime);

        return result;
    }

    /**
     * For a session restored without a token request: binds push and the instant-messaging login
     * to the stored uid and resets the kick-off flag.
     */
    public void onFastLoggedIn() {
        String uid = getUid();
        registerAgoo();
        OpenIMHelper.getInstance().login(uid, null);
        RBApplication.getInstance().setReceiveKickOff(false);
    }

    public void registerAgoo() {
        AliServiceAccess.setUserID(RBApplication.getInstance(), getUid());
    }

    public boolean isInvalidAvatar() {
        // Checks only the in-memory field, without the preference fallback that getUserAvatar
        // uses.
        return TextUtils.isEmpty(mAvatar) || mAvatar.endsWith("avatar_default.png");
    }

    /**
     * Resets fields only; callers that need storage cleared rely on the writes in
     * saveTokenGetResult, and the string getters keep falling back to preferences until then.
     */
    private void clearUserInfo(String from) {
        LogUtils.e(TAG, "clearUserInfo...  from + " + from);
        mAccount = "";
        mUid = "";
        mFaceId = "";
        mAvatar = "";
        mUserName = "";

        mRefreshToken = "";
        mAccessToken = "";

        mRefreshTokenExpiresTime = 0;
        mAccessTokenExpiresTime = 0;
    }

    /**
     * Only access_token is cleared; access_token_backup keeps the value, which lets
     * saveTokenByLogin restore it.
     */
    public void clearAccessToken() {
        mAccessToken = "";
        PreferenceUtils.getInstance().savePreferences("access_token", mAccessToken);
    }

    /**
     * Reverses clearAccessToken by copying the backup back into memory and into access_token.
     */
    public void saveTokenByLogin() {
        mAccessToken = PreferenceUtils.getInstance().getString("access_token_backup");
        PreferenceUtils.getInstance().savePreferences("access_token", mAccessToken);
    }

    public void clearRemindCount(){
        RemindCountManager.getInstance().clearCommentRemindCount();
        RemindCountManager.getInstance().clearScoreRemindCount();
        RemindCountManager.getInstance().clearFriendRemindCount();
        RemindCountManager.getInstance().setChatRemindTotalCount(0);
    }

    /**
     * Tags both logs and analytics with the uid, which is passed as both arguments of
     * updateUserAccount.
     */
    private void initLogUid(@NonNull String uid) {
        LogUtils.setUid(uid);
        AnalyticsTracker.updateUserAccount(uid, uid);
    }

    /**
     * Defaults to removing the push user id rather than only unbinding push.
     */
    public void logout(Context context) {
        logout(context, true);
    }

    public void logout(final Context context, boolean removeUserId) {
        LogUtils.e(TAG, " activity = " + ActivityStack.getInstance().getTopActivity());
        OpenIMHelper.getInstance().logout();
        // An empty token, in memory or in storage, means the session already ended, so no cleanup
        // or navigation runs; the instant-messaging logout above still happens.
        if(TextUtils.isEmpty(getAccessToken())) {
            LogUtils.w(TAG, "logout already logged out.");
        } else {
            clearAccessToken();
            clearRemindCount();

            if (removeUserId) {
                AliServiceAccess.removeUserId(RBApplication.getInstance());
            } else {
                AliServiceAccess.unbindAgoo();
            }

            // Navigation is posted to the main looper so logout can be called from any thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = ActivityStack.getInstance().getTopActivity();
                    // Skips navigation when the top activity was opened through the login or
                    // face-identification deep link, so a user already on those screens is not
                    // sent there again.
                    if (activity != null && (!("rainbow://rainbow.com" + activity.getString(R.string.pathLoginNewActivity)).equals(activity.getIntent().getDataString()))
                            && (!("rainbow://rainbow.com" + activity.getString(R.string.pathFaceIdentifyActivity)).equals(activity.getIntent().getDataString()))) {
                        if (SettingPushUtil.getInstance().needFaceDegradeService()) {
                            RBActivityLauncherUtils.enterLoginAndRegisterActivity(ActivityStack.getInstance().getTopActivity(), 1, true);
                        } else {
                            ActivityLauncher.launchActivity(context, R.string.pathFaceIdentifyActivity)
                                    .start(new Action<Intent>() {
                                        @Override
                                        public void done(Intent intent) {
                                            // NEW_TASK with CLEAR_TASK removes the existing back
                                            // stack, so the signed-out screens cannot be returned
                                            // to.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("extra_face_identify", 13);
                                        }
                                    });
                        }
                    }
                }

            });
        }
    }

    public int getAnimojiStyle() {
        return mAnimojiStyle;
    }

    public void setBeginLoginTime(long beginLoginTime) {
        mBeginLoginTime = beginLoginTime;
    }
    public long getBeginLoginTime() {
        return mBeginLoginTime;
    }
}
