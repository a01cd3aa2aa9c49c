// Stand-in for the LWP IDL library's request context handed to filters.
package com.selrovel.idl.client;

import com.selrovel.protocol.core.Request;

public class RequestContext {
    private final Request.Builder builder;

    public RequestContext(Request.Builder builder) {
        this.builder = builder;
    }

    public Request.Builder getRequestBuilder() {
        return builder;
    }
}
