package com.alibaba.wukong.idl.trace.client;

import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SClient;

/**
 * App foreground/background status RPC client.
 */
public interface AppStatusService extends SClient {
    void switchTo(Integer status, RequestHandler<Void> handler);
}
