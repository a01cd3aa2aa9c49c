package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

/**
 * Long user ids of the kit's accounts: the site prefix of the app key before the short id.
 * Accounts of an open app key are hupan accounts.
 */
public class AccountInfoTools {

    public static String getPrefix(String appKey) {
        return AccountUtils.getHupanPrefix();
    }

    public static String getLongUserId(String appKey, String userId) {
        return getPrefix(appKey) + userId;
    }

    public static String getShortUserID(String longUserId) {
        return AccountUtils.getShortUserID(longUserId);
    }

    /** The app key of the accounts of a site prefix. */
    public static String getAppKey(String prefix) {
        return YWChannel.getAppKey();
    }

    public static String getAppkeyFromUserId(String longUserId) {
        return YWChannel.getAppKey();
    }

    /** The anonymous account saved on this device: id and password, or null. */
    public static String[] getAnnoyAccount() {
        String uid = IMPrefsTools.getStringPrefs(SysUtil.sApp, "annoy_uid");
        String pwd = IMPrefsTools.getStringPrefs(SysUtil.sApp, "annoy_pwd");
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return new String[]{uid, pwd};
    }

    public static void saveAnnoyAccount(String uid, String pwd) {
        IMPrefsTools.setStringPrefs(SysUtil.sApp, "annoy_uid", uid);
        IMPrefsTools.setStringPrefs(SysUtil.sApp, "annoy_pwd", pwd);
    }

    /** Keeps the long id and prefix of the account that last logged in on this device. */
    public static void saveAccount(Account account) {
        IMPrefsTools.setStringPrefs(SysUtil.sApp, "latest_account_lid", account.getLid());
        IMPrefsTools.setStringPrefs(SysUtil.sApp, "latest_account_prefix", account.getPrefix());
    }
}
