package com.alibaba.mobileim.login;

/**
 * The kind of credential a login param carries: annoy is the anonymous login of the feedback
 * screen.
 */
public enum YWPwdType {
    annoy
}
