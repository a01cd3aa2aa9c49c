package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.channel.constant.WXType.WXPwdType;

/**
 * What an account logs in to the channel with: the credential type and token, the device's login
 * uuid and the kind of TCP channel (1: the push channel's shared connection, else its own).
 */
public class LoginParam {

    private WXPwdType mPwdType = WXPwdType.token;
    private String mToken;
    private String mUuid;
    private int mTCPChannelType;

    public WXPwdType getPwdType() {
        return mPwdType;
    }

    public void setPwdType(WXPwdType pwdType) {
        mPwdType = pwdType;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public int getTCPChannelType() {
        return mTCPChannelType;
    }
}
