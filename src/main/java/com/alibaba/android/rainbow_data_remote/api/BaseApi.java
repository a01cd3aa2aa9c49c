/*
 * Defines the descriptor every API class implements. The name and token flag are abstract, while
 * version, method, ecode and session fall back to BaseApiDefaultsKt.
 */
package com.alibaba.android.rainbow_data_remote.api;

import mtopsdk.mtop.domain.MethodEnum;

public interface BaseApi {

    /**
     * As an interface field this is implicitly public static final, and its value is null.
     */
    String NO_VALUE = null;

    String API_NAME();

    default String VERSION() {
        return BaseApiDefaultsKt.VERSION(this);
    }

    default MethodEnum METHOD() {
        return BaseApiDefaultsKt.METHOD(this);
    }

    default boolean NEED_ECODE() {
        return BaseApiDefaultsKt.NEED_ECODE(this);
    }

    default boolean NEED_SESSION() {
        return BaseApiDefaultsKt.NEED_SESSION(this);
    }

    boolean NEED_TOKEN();

}
