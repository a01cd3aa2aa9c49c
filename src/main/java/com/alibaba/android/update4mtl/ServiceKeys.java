package com.alibaba.android.update4mtl;

/**
 * Names and keys used for the update proxy and its services.
 */
public interface ServiceKeys {

    /**
     * The proxy name of the update module.
     */
    public static final String PROXY_NAME               = "proxy_update4mtl";

    /**
     * The service key of the update utility service.
     */
    public static final String UTIL_SERVICE_NAME        = "update4mtl_util_service";
}
