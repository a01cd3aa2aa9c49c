package com.alibaba.mobileim.login;

import com.alibaba.mobileim.channel.constant.WXConstant;

/**
 * The result codes of a login and the text told to the app for each.
 */
public class YWLoginCode {

    public static String getErrorDescription(int code) {
        return WXConstant.LOGONTYPE.getErrorDescription(code);
    }
}
