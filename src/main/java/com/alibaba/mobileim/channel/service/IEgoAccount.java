package com.alibaba.mobileim.channel.service;

/**
 * The channel's session state of one account (its context): online state, login token, web and
 * cloud tokens, the auth url and the server time.
 */
public interface IEgoAccount {

    byte getLastOnlineState();

    byte getOnlineState();

    void setOnlineState(byte state);

    boolean isLoginSuccess();

    String getAccount();

    String getId();

    void setId(String id);

    String getLoginToken();

    String getDisplayNick();

    long getServerTime();

    String getWebToken();

    void setWebTokenNew(String webtoken);

    String getAuthUrl();

    String getCloudToken();

    void setCloudToken(String cloudToken);

    String getCloudUniqKey();

    long getCloudGetQStatBTime();

    void setCloudGetQStatBTime(long getQStatBTime);

    boolean isCloudOpened();

    void setCloudIsOpened(boolean isOpened);

    void setSignWebToken(String signKey, String signValue);
}
