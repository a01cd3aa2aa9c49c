// Part of the IM server stand-in (see ImServer): the in-memory data and the RPC operations on it.
package com.selrovel.server;

import java.util.HashMap;
import java.util.Map;

final class Store {
    private final ImServer server;
    final Map<Long, String> nicks = new HashMap<>();

    Store(ImServer server) {
        this.server = server;
    }

    void register(Map<String, ImServer.Op> ops) {
    }

    void setNick(long openId, String nick) {
        nicks.put(openId, nick);
    }
}
