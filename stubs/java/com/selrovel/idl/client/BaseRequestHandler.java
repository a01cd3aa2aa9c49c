// Stand-in for the LWP IDL library's base RPC handler: keeps the before filters and the request it sent.
package com.selrovel.idl.client;

import com.selrovel.protocol.core.Request;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRequestHandler<T> implements RequestHandler<T> {
    private final List<RequestFilter> beforeFilters = new ArrayList<RequestFilter>();
    private Request.Builder requestBuilder;

    public void addBeforeFiler(RequestFilter filter) {
        if (filter != null && !beforeFilters.contains(filter)) {
            beforeFilters.add(filter);
        }
    }

    public Request.Builder getRequestBuilder() {
        return requestBuilder;
    }

    void prepare(Request.Builder builder) {
        requestBuilder = builder;
        RequestContext context = new RequestContext(builder);
        for (RequestFilter filter : beforeFilters) {
            filter.filter(context);
        }
    }
}
