package com.alibaba.wukong.idl.typing.client;

import com.alibaba.wukong.im.ExtensionItem;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.service.SClient;

/**
 * Typing-event RPC client.
 */
public interface TypingService extends SClient {
    void send(ExtensionItem typing, RequestHandler<Void> handler);
}
