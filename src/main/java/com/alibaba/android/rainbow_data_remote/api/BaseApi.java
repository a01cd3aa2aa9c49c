package com.alibaba.android.rainbow_data_remote.api;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * Request settings every endpoint class gives ApiRequestUtils, each returned as a fixed value.
 */
public interface BaseApi {

    /**
     * Holds null, not an empty string.
     */
    String NO_VALUE = null;

    String API_NAME();

    String VERSION();

    MethodEnum METHOD();

    boolean NEED_ECODE();

    boolean NEED_SESSION();

    boolean NEED_TOKEN();

}
