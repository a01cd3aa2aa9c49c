package com.alibaba.mobileim;

import com.alibaba.mobileim.login.YWPwdType;

import java.util.Map;

/**
 * The account (user id) and password that the login service logs in with.
 */
public class YWLoginParam {

    private final String userId;
    private final String password;

    private YWLoginParam(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId, password);
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    private Map<String, String> attrs;

    /** Extra facts sent with the login, such as the device info. */
    public void setAttrs(Map<String, String> attrs) {
        this.attrs = attrs;
    }

    public Map<String, String> getAttrs() {
        return attrs;
    }

    private YWPwdType pwdType;

    /** The kind of credential the password is. */
    public void setPwdType(YWPwdType pwdType) {
        this.pwdType = pwdType;
    }

    public YWPwdType getPwdType() {
        return pwdType;
    }
}
