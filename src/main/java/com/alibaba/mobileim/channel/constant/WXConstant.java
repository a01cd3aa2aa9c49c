package com.alibaba.mobileim.channel.constant;

/**
 * The IM channel's constants.
 */
public class WXConstant {

    /** The result codes of a logon: 0 success, -2 the login timed out, others the server's refusal. */
    public static class LOGONTYPE {

        public static String getErrorDescription(int code) {
            switch (code) {
                case 0:
                    return "login success";
                case -2:
                    return "login timeout";
                default:
                    return "login failed, code " + code;
            }
        }
    }
}
