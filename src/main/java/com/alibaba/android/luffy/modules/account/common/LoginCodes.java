/*
 * Shared int codes: one request code for starting login and two result values.
 */
package com.alibaba.android.luffy.modules.account.common;

public class LoginCodes {
    public static final int LOGIN_REQUEST_CODE = 0x1012;

    public static final int LOGIN_SUCCESS = 100;
    public static final int LOGIN_FAILED = 200;
}
