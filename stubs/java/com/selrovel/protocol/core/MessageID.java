// Stand-in for the LWP protocol library's message id (one per request on the connection).
package com.selrovel.protocol.core;

import java.util.UUID;

public final class MessageID {
    private final String id;

    private MessageID(String id) {
        this.id = id;
    }

    public static MessageID newMid() {
        return new MessageID(UUID.randomUUID().toString().replace("-", ""));
    }

    public String getId() {
        return id;
    }
}
