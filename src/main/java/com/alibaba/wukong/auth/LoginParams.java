package com.alibaba.wukong.auth;

/**
 * What the app logs in with: its own user id, that user's nickname and the login token its server
 * issued.
 */
public class LoginParams {
    public String bizUserId;
    public String bizNickname;
    public String loginToken;
}
