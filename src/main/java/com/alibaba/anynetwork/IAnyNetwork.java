/*
 * Services are installed and removed under string keys. Configuration updates go to every service
 * or to one key, and requests are run synchronously, run asynchronously, or cancelled.
 */
package com.alibaba.anynetwork;

import com.alibaba.anynetwork.config.ANConfig;

/**
 * Routes requests to the installed network services.
 */
public interface IAnyNetwork {

    void updateAllConfig(ANConfig config);

    void updateConfig(String serviceKey, ANConfig config);

    void installService(String serviceKey, IANService service);

    void uninstallService(String serviceKey);

    void syncRequest(ANRequest request);

    void asyncRequest(ANRequest request);

    void cancelRequest(ANRequest request);
}
