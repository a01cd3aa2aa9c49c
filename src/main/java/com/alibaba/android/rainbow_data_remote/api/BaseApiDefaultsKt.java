/*
 * Static helpers that return fixed request settings for any BaseApi: POST, no ecode, no session
 * and version 1.0. The instance passed in is ignored, so every caller gets the same values.
 */
package com.alibaba.android.rainbow_data_remote.api;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * Default values for {@link BaseApi} settings.
 */
public final class BaseApiDefaultsKt {
    public static MethodEnum METHOD(BaseApi _this) {
        return MethodEnum.POST;
    }

    public static boolean NEED_ECODE(BaseApi _this) {
        return false;
    }

    public static boolean NEED_SESSION(BaseApi _this) {
        return false;
    }

    public static String VERSION(BaseApi _this) {
        return "1.0";
    }
}
