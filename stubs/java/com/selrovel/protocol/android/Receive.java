// Stand-in for the LWP Android library's receiver of server pushes on a subscribed topic.
package com.selrovel.protocol.android;

import com.selrovel.protocol.lang.Callback;

public interface Receive<Q, R> {
    void apply(Q request, Callback<R> callback);
}
