/*
 * Defines server error codes as decimal strings, plus one code that is a word, and a check for
 * whether a code is one of the three invite code errors.
 */
package com.alibaba.android.rainbow_data_remote.tools;

import android.text.TextUtils;

public class ApiErrorCode {
    /**
     * Every code is a String, so callers compare codes with equals or a switch on String, not as
     * integers.
     */
    public static final String SUCCESS_CODE = "200";
    public static final String UNKNOWN_ERROR_CODE = "-1";
    public static final String ERROR_20001 = "20001";
    public static final String ERROR_30001 = "30001";
    public static final String ERROR_30002 = "30002";
    public static final String ERROR_10006 = "10006";
    public static final String ERROR_20060 = "20060";
    public static final String ERROR_20080 = "20080";

    // 邀请码错误
    public static final String INVITE_CODE_ERROR_20015 = "20015";
    public static final String INVITE_CODE_ERROR_20014 = "20014";
    public static final String INVITE_CODE_ERROR_20030 = "20030";

    /**
     * Returns true only for the three invite code constants. A null or empty code returns false
     * before the switch, because a switch on a null String throws. For example, "20014" sets type
     * to 1 and returns true, while "20016" leaves type at -1 and returns false.
     */
    public static boolean isInviteCode(String errorCode) {
        if (TextUtils.isEmpty(errorCode)) {
            return false;
        }
        int type = -1;
        switch (errorCode) {
            case INVITE_CODE_ERROR_20015:
                type = 0;
                break;
            case INVITE_CODE_ERROR_20014:
                type = 1;
                break;
            case INVITE_CODE_ERROR_20030:
                type = 2;
                break;

        }
        if (type == 0 || type == 1 || type == 2) {
            return true;
        } else {
            return false;
        }
    }

    public static final String ERROR_21001 = "21001";
    public static final String ERROR_21002 = "21002";
    public static final String ERROR_21003 = "21003";
    public static final String ERROR_21004 = "21004";
    public static final String ERROR_21005 = "21005";

    public static final String ERROR_20011 = "20011";
    public static final String ERROR_20013 = "20013";
    public static final String ERROR_20010 = "20010";
    public static final String ERROR_20012 = "20012";

    public static final String ERROR_24006 = "24006";
    public static final String ERROR_23104 = "23104";
    public static final String ERROR_23106 = "23106";

    public static final String ERROR_20016 = "20016";
    public static final String ERROR_20017 = "20017";
    public static final String ERROR_20018 = "20018";
    public static final String ERROR_20019 = "20019";
    public static final String ERROR_20020 = "20020";
    public static final String ERROR_20021 = "20021";
    public static final String ERROR_20022 = "20022";

    /**
     * Unlike the numeric codes, this value is a word, so it cannot be parsed as a number.
     */
    public static final String INVALID_AOI_CODE = "invalid_aoi";

    public static final String ERROR_24010 = "24010";
    public static final String ERROR_23107 = "23107";
}
