/*
 * Read-only view of the logged-in user's identity, with an AuthStatus enum that maps OFFLINE to 0
 * and ONLINE to 1.
 */
package com.alibaba.wukong.auth;

/**
 * 认证信息
 */
public interface AuthInfo {

    @Deprecated
    String getDomain();

    String getBizUserId();

    String getNickname();

    long getOpenId();

    public enum AuthStatus {

        OFFLINE(0), ONLINE(1);

        private int status;

        private AuthStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

    }

}
