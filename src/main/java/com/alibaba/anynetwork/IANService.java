package com.alibaba.anynetwork;

import com.alibaba.anynetwork.config.ANConfig;

/**
 * A network service that AnyNetwork routes requests to (e.g. the segmented upload).
 */
public interface IANService<T extends ANRequest> {

    void init(ANConfig config);

    void unInit();

    void updateConfig(ANConfig config);

    void syncRequest(T request);

    void asyncRequest(T request);

    void cancelRequest(T request);

    boolean isSupportRequest(T request);
}
