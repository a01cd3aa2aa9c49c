package com.alibaba.mobileim.lib.presenter.account;

import android.content.Context;

/**
 * The settings that the IM server gives the kit (e.g. "RevokeMessageTime", the withdraw window
 * in seconds), kept on the device.
 */
public interface IIMConfig {

    /** The stored value of the common setting, 0 when there is none. */
    int getCommonIntPrefs(Context context, String key);
}
