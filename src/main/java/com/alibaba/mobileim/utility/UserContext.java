package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;

import java.io.Serializable;

/**
 * Which account a screen of the kit works for (short user id and app key), passed in intents
 * under EXTRA_USER_CONTEXT_KEY.
 */
public class UserContext implements Serializable {

    public static final String EXTRA_USER_CONTEXT_KEY = "user_context";

    private final String mShortUserId;
    private final String mAppkey;

    public UserContext(String shortUserId, String appkey) {
        mShortUserId = shortUserId;
        mAppkey = appkey;
    }

    public String getShortUserId() {
        return mShortUserId;
    }

    public String getAppkey() {
        return mAppkey;
    }

    public String getLongUserId() {
        return AccountInfoTools.getLongUserId(mAppkey, mShortUserId);
    }

    public YWIMKit getIMKit() {
        return YWAPI.getIMKitInstance(mShortUserId, mAppkey);
    }

    public YWIMCore getIMCore() {
        return getIMKit().getIMCore();
    }

    /** The id of the app (the kit's product line) the account belongs to. */
    public int getAppid() {
        return IMChannel.getAppId();
    }
}
