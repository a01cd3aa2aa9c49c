// Stand-in for the LWP IDL library's RPC result handler.
package com.selrovel.idl.client;

import com.selrovel.idl.service.ResultError;

public interface RequestHandler<T> {
    void onSuccess(T result);

    void caught(ResultError error, Throwable throwable);
}
