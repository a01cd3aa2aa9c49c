/*
 * Holds the signed-in user's id, profile strings and tokens behind AuthInfo; package code sets the
 * fields directly, copies them from another instance or clears them.
 */
package com.alibaba.wukong.auth;

public class AuthInfoImpl implements AuthInfo {

  long openId;
  String bizUserId;
  String domain;
  String nickname;
  String aToken;
  String rToken;
  AuthStatus authStatus = AuthStatus.OFFLINE;
  boolean online = false;

  /*
   * @see com.alibaba.wukong.auth.AuthInfo#getBizUserId()
   */
  @Override
  public String getBizUserId() {
    return bizUserId;
  }

  /*
   * @see com.alibaba.wukong.auth.AuthInfo#getDomain()
   */
  @Override
  public String getDomain() {
    return domain;
  }

  /*
   * @see com.alibaba.wukong.auth.AuthInfo#getNickname()
   */
  @Override
  public String getNickname() {
    return nickname;
  }

  /**
   * Copies every field except authStatus, which keeps its own value; a null source leaves this
   * object unchanged.
   */
  void copyFrom(AuthInfoImpl authInfo) {
    if (authInfo == null) {
      return;
    }
    openId = authInfo.openId;
    bizUserId = authInfo.bizUserId;
    domain = authInfo.domain;
    nickname = authInfo.nickname;
    aToken = authInfo.aToken;
    rToken = authInfo.rToken;
    online = authInfo.online;
  }

  /**
   * Resets to signed-out values (openId 0, null strings, online false) but leaves authStatus as it
   * is.
   */
  void clear() {
    openId = 0;
    bizUserId = null;
    domain = null;
    nickname = null;
    aToken = null;
    rToken = null;
    online = false;
  }

  /*
   * @see com.alibaba.wukong.auth.AuthInfo#getOpenId()
   */
  @Override
  public long getOpenId() {
    return openId;
  }

  @Override
  public String toString() {
    // Prints only the id and the two tokens.
    return "AuthInfoImpl{" + "mOpenId=" + openId + ", mAToken='" + aToken + "'" + ", mRToken='"
        + rToken + "}";
  }
}
