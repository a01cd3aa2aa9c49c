/*
 * Page addresses and Intent or Bundle argument keys for the login and registration screens. A key
 * only carries a value when sender and receiver use the same constant.
 */
package com.alibaba.android.luffy.modules.account.common;

/**
 * Description: 登录注册模块中使用的常量
 */
public class LoginConstants {
    /**
     * Web pages opened from these screens; the first three use https and the last two plain http.
     */
    public static final String PROFILE_URL = "https://files.example/h5/app/about/profile.html";
    public static final String PRIVACY_URL = "https://files.example/h5/app/about/privacy.html";
    public static final String PRIVACY_AND_PROFILE_URL = "https://files.example/h5/app/about/privacyandprofile.html";
    public static final String AOI_PARTNER_URL = "http://static.example/h5/app/aoi/aoipartner.html";
    public static final String PERSONAL_URL = "http://static.example/h5/app/about/personal.html";

    // 注册页面选择的图片路径
    public static final String ARG_REGISTER_AVATAR_PATH = "argument_register_avatar_path";

    // 注册页面的两个标签
    public static final String ARG_REGISTER_LABEL_ONE = "argument_register_label_one";
    /**
     * Every key string is distinct, so each value has its own slot in the same Bundle.
     */
    public static final String ARG_REGISTER_LABEL_TWO = "argument_register_label_two";
    public static final String ARG_REGISTER_NAME = "argument_register_name";
    public static final String ARG_REGISTER_BEAUTY = "argument_register_beauty";
    public static final String ARG_REGISTER_GENDER = "argument_register_gender";

    // 登录
    public static final String ARG_LOGIN_PHONE_NUMBER = "argument_login_phone_number";
    /**
     * The state code key, like the phone number key, must match between the screen that puts the
     * value and the one that reads it.
     */
    public static final String ARG_LOGIN_STATE_CODE = "argument_login_state_code";
    public static final String ARG_LOGIN_PATH = "argument_login_path";
    public static final String ARG_LOGIN_SEND_CODE_AGAIN = "argument_login_send_code_again";
}
