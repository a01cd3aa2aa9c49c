// Stand-in for the LWP Android library's protocol extension: the hooks an app gives the connection
// (auth headers, sync context, cache headers, token events). Every hook has a plain default.
package com.selrovel.protocol.android;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class Extension implements DeviceListener, TokenListener {
    public Map<String, String> authHeaders() {
        return null;
    }

    public byte[] authSyncContext() {
        return null;
    }

    public Map<String, String> cacheHeaders() {
        return null;
    }

    public List<String> noAuthUris() {
        return Collections.emptyList();
    }

    public void tokenRequired() {
    }

    public void tokenInvalid() {
    }

    public String getBizUserId() {
        return null;
    }

    /**
     * The organisation the connection's user acts for; 0 for none.
     */
    public long mainOrgId() {
        return 0;
    }

    protected Map<String, String> vipParams() {
        return null;
    }

    public String getUserAgent() {
        return null;
    }

    public String getVersionName() {
        return null;
    }

    public String vhost() {
        return null;
    }

    public URI fixedServerURI() {
        return null;
    }

    public URI fixedShortServerURI() {
        return null;
    }

    @Override
    public void deviceAuthResult(DeviceAuthResult deviceAuthResult) {
    }

    @Override
    public void tokenAuthResult(AuthResult authResult) {
    }
}
