/*
 * Persists the authentication profile in a private SharedPreferences file named "au_preferences",
 * passing each profile value through SecureStore.staticEncrypt on write and staticDecrypt on read.
 * One lazily created instance is shared by the whole process, and init must run first, because
 * until then every other method does nothing or returns null. AuthManager mirrors its in-memory
 * state here with storeAuthInfo, loadAuthInfo, clearAuthInfo and clearToken, while
 * TokenRefreshCallback writes only the two tokens through storeToken.
 */
package com.alibaba.wukong.auth;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.utils.Utils;

public class AuthStorage {


    /**
     * openId
     */
    private static final String KEY_PROFILE_OPENID = "DD_CS_ANDROID_C";

    /**
     * 昵称
     */
    private static final String KEY_PROFILE_NICK = "DD_CS_ANDROID_D";

    /**
     * 用户业务user id
     */
    private static final String KEY_PROFILE_BIZ_USERID = "DD_CS_ANDROID_F";

    /**
     * 注册认证信息
     */
    private static final String KEY_PROFILE_A = "DD_CS_ANDROID_A";
    /**
     * KEY_PROFILE_A holds the encrypted aToken and this key the encrypted rToken; keeping them
     * apart lets clearToken remove the access token alone.
     */
    private static final String KEY_PROFILE_B = "DD_CS_ANDROID_B";

    private SharedPreferences mSharedPrefs;

    private static AuthStorage instance;

    private AuthStorage() {

    }

    /**
     * Synchronized so that concurrent first calls still get one instance; that instance holds no
     * preferences until init is called.
     */
    public static synchronized AuthStorage getInstance() {
        if (instance == null) {
            instance = new AuthStorage();
        }

        return instance;
    }


    /**
     * Rewrites only the two token entries and leaves openId, nickname and bizUserId as they were;
     * apply queues the write asynchronously.
     */
    void storeToken(String aToken, String rToken) {
        if (mSharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = mSharedPrefs.edit();

        String encryAToken = SecureStore.staticEncrypt(aToken);
        String encryRToken = SecureStore.staticEncrypt(rToken);

        TraceLogger.i("[Auth] token- storeToken");
        editor.putString(KEY_PROFILE_A, encryAToken);
        editor.putString(KEY_PROFILE_B, encryRToken);

        editor.apply();
    }

    /**
     * 存储身份认证信息至持久化层
     *
     * @param authInfo 用户Profile
     */
    void storeAuthInfo(AuthInfoImpl authInfo) {
        if (authInfo == null) {
            return;
        }

        if (mSharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = mSharedPrefs.edit();
        // openId is a long and is stored as its decimal string, which loadAuthInfo parses back
        // with Utils.toLong.
        editor.putString(KEY_PROFILE_OPENID, SecureStore.staticEncrypt(String.valueOf(authInfo.openId)));
        editor.putString(KEY_PROFILE_NICK, SecureStore.staticEncrypt(authInfo.nickname));
        editor.putString(KEY_PROFILE_BIZ_USERID, SecureStore.staticEncrypt(authInfo.bizUserId));

        String encryAToken = SecureStore.staticEncrypt(authInfo.aToken);
        String encryRToken = SecureStore.staticEncrypt(authInfo.rToken);

        TraceLogger.i("[Auth] token- storeAuthInfo");
        editor.putString(KEY_PROFILE_A, encryAToken);
        editor.putString(KEY_PROFILE_B, encryRToken);

        editor.apply();
    }

    /**
     * Empty ids are ignored, so this method never overwrites a stored id with nothing.
     */
    void storeBizUserId(String bizUserId) {
        if (!TextUtils.isEmpty(bizUserId) && mSharedPrefs != null) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putString(KEY_PROFILE_BIZ_USERID, SecureStore.staticEncrypt(bizUserId));
            editor.apply();
        }
    }

    void storeNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return;
        }
        if (mSharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(KEY_PROFILE_NICK, SecureStore.staticEncrypt(nickname));

        editor.apply();
    }

    /**
     * Returns the raw entry without decrypting it, so a key written by the store methods comes
     * back still encrypted.
     */
    public String getString(String key) {
        if (mSharedPrefs == null) {
            return null;
        }
        return mSharedPrefs.getString(key, null);
    }

    /**
     * Must run before any other method; AuthManager's constructor calls it.
     */
    void init(Context context) {
        mSharedPrefs = context.getSharedPreferences(
                "au_preferences", Context.MODE_PRIVATE);
    }

    /**
     * 从shared prefrence加载AuthInfo
     *
     * @return 身份认证信息
     */
    AuthInfoImpl loadAuthInfo() {
        // Returns null before init and when the stored openId decodes to 0; only a nonzero openId
        // yields a profile, and its domain is set to a fixed string rather than read back.
        if (mSharedPrefs == null) {
            return null;
        }

        AuthInfoImpl authInfo;
        long nOpenId = Utils.toLong(SecureStore.staticDecrypt(
                mSharedPrefs.getString(KEY_PROFILE_OPENID, null)));
        if (nOpenId != 0) {
            authInfo = new AuthInfoImpl();
            authInfo.openId = nOpenId;
            authInfo.domain = "dingding";

            authInfo.nickname = SecureStore.staticDecrypt(
                    mSharedPrefs.getString(KEY_PROFILE_NICK, null));

            authInfo.bizUserId = SecureStore.staticDecrypt(
                    mSharedPrefs.getString(KEY_PROFILE_BIZ_USERID, null));

            authInfo.aToken = SecureStore.staticDecrypt(
                    mSharedPrefs.getString(KEY_PROFILE_A, null));

            authInfo.rToken = SecureStore.staticDecrypt(
                    mSharedPrefs.getString(KEY_PROFILE_B, null));
            return authInfo;
        } else {
            return null;
        }
    }

    /**
     * All five entries are removed in one edit, so the next loadAuthInfo finds no openId and
     * returns null.
     */
    void clearAuthInfo() {
        if (mSharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.remove(KEY_PROFILE_OPENID);
        editor.remove(KEY_PROFILE_NICK);
        editor.remove(KEY_PROFILE_BIZ_USERID);
        editor.remove(KEY_PROFILE_A);
        editor.remove(KEY_PROFILE_B);

        editor.apply();
    }

    /**
     * Removes only the access token; the refresh token stays so that refreshToken can still use
     * it.
     */
    void clearToken() {
        if (mSharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.remove(KEY_PROFILE_A);
        editor.apply();
    }

    /**
     * Stores the value as given, without the encryption the store methods apply.
     */
    @TargetApi(9)
    public void putString(String key, String value) {
        if (mSharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
