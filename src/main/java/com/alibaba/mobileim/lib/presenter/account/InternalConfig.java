package com.alibaba.mobileim.lib.presenter.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.mobileim.channel.EgoAccount;

/**
 * The server's settings for the kit on this device: the common ones in one preferences file, read
 * once init has opened it.
 */
public class InternalConfig implements IIMConfig {

    private static final String COMMON_PREFS = "IMInternalConfig_common";

    private final EgoAccount mAccount;
    private SharedPreferences mCommonPrefs;

    public InternalConfig(EgoAccount account) {
        mAccount = account;
    }

    public synchronized void init(Context context) {
        if (mCommonPrefs == null) {
            mCommonPrefs = context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE);
        }
    }

    @Override
    public int getCommonIntPrefs(Context context, String key) {
        init(context);
        return mCommonPrefs.getInt(key, 0);
    }
}
