/*
 * Shared filter that adds a fixed header and sets each request's timeout from SyncManager's
 * connection flag.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.client.RequestContext;
import com.selrovel.idl.client.RequestFilter;
import com.selrovel.protocol.core.Request;

public class TimeoutRequestFilter implements RequestFilter {

    public static TimeoutRequestFilter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void filter(RequestContext context) {
        // set timeout according to edge channel status
        Request.Builder requestBuilder = context.getRequestBuilder();
        requestBuilder.header("dt", "p");

        // if channel is connected, set timeout to 20s;
        if (SyncManager.getInstance().isConnected()) {
            // 20000 is 20 seconds.
            requestBuilder.timeout(20000L);
        } else {
            // When not connected the timeout is only 100 ms, so requests made offline fail quickly
            // instead of waiting.
            requestBuilder.timeout(100L);
        }
    }


    private TimeoutRequestFilter() {
    }

    static class InstanceHolder {
        public static TimeoutRequestFilter INSTANCE = new TimeoutRequestFilter();
    }

}
