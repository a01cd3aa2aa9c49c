package com.alibaba.mobileim.utility;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;

/**
 * Which account a screen of the kit works for (short user id and app key), passed in intents
 * under EXTRA_USER_CONTEXT_KEY.
 */
public class UserContext implements Parcelable {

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

    private boolean mIsSeller;

    public void setSeller(boolean isSeller) {
        mIsSeller = isSeller;
    }

    public boolean isSeller() {
        return mIsSeller;
    }

    /** The kit's screens hand the context on in bundles as a Parcelable. */
    public static final Creator<UserContext> CREATOR = new Creator<UserContext>() {
        @Override
        public UserContext createFromParcel(Parcel in) {
            UserContext userContext = new UserContext(in.readString(), in.readString());
            userContext.setSeller(in.readInt() != 0);
            return userContext;
        }

        @Override
        public UserContext[] newArray(int size) {
            return new UserContext[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mShortUserId);
        dest.writeString(mAppkey);
        dest.writeInt(mIsSeller ? 1 : 0);
    }

    /** The id of the app (the kit's product line) the account belongs to. */
    public int getAppid() {
        return IMChannel.getAppId();
    }

    /** The id the account goes by in the AMP (tribe and card) SDK: its long user id. */
    public String getUserIdForAMPSdk() {
        return getLongUserId();
    }
}
