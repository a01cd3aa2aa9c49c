package com.alibaba.mobileim.login;

/**
 * The IM account's login state.
 */
public enum YWLoginState {
    idle, logining, success
}
