// Stand-in for the LWP IDL library's request filter, run on a request before it is sent.
package com.selrovel.idl.client;

public interface RequestFilter {
    void filter(RequestContext context);
}
