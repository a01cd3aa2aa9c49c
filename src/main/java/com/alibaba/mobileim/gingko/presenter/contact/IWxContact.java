package com.alibaba.mobileim.gingko.presenter.contact;

import android.os.Parcelable;

import com.alibaba.mobileim.contact.IYWContactWithOnlineInfo;

/**
 * A contact of the account: ids, names, avatar, signature, presence and flags, and when its
 * profile was last fetched.
 */
public interface IWxContact extends IYWContactWithOnlineInfo, Parcelable, Comparable<IWxContact> {

    String getLid();

    String getUserId();

    String getShowName();

    String getDnick();

    String getAvatarPath();

    String getSignatures();

    String getFirstChar();

    boolean isFirstCharEnglish();

    int getOnlineStatus();

    boolean isBlocked();

    boolean isSeller();

    boolean isNeedRequestServer();

    long getLastUpdateProfile();

    void setLastUpdateProfile(long profileTime);
}
