/*
 * Shared string keys for passing login and registration values between screens, plus the address
 * of the regulation page shown during login. Keys must match exactly on the sending and receiving
 * sides.
 */
package com.alibaba.android.luffy.biz.account.contract;

public class AccountContract {
    public static final String ARGUMENT_LOGIN_STATE_CODE = "argument_login_state_code";
    public static final String ARGUMENT_LOGIN_PHONE_NUMBER = "argument_login_phone_number";
    public static final String ARGUMENT_LOGIN_SEND_CODE_AGAIN = "argument_login_send_code_again";
    public static final String LOGIN_REGULATION_URL = "https://files.example/h5/about/profile.html";
    public static final String ARGUMENT_LOGIN_PATH = "argument_login_path";
    public static final String ARGUMENT_REGISTER_AVATAR_PATH = "argument_register_avatar_path";
    public static final String ARGUMENT_REGISTER_NAME = "argument_register_name";
    public static final String ARGUMENT_REGISTER_LABEL_ONE = "argument_register_label_one";
    public static final String ARGUMENT_REGISTER_LABEL_TWO = "argument_register_label_two";
    public static final String ARGUMENT_REGISTER_BEAUTY = "argument_register_beauty";
}
