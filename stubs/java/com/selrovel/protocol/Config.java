// Stand-in for the LWP protocol library's global settings: the "openId@domain" of the connection's user.
package com.selrovel.protocol;

public final class Config {
    public static volatile String _UID;

    private Config() {
    }
}
