/*
 * Base handler for RPC calls that forwards each result or error to one Callback. It calls the
 * Callback directly on the current thread, or goes through CallbackUtils when built with the
 * main-thread flag. Every instance adds the shared timeout filter before its request runs. caught
 * turns a ResultError or Throwable into a code and reason and routes them through onException.
 */
package com.alibaba.wukong.base;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.im.TimeoutRequestFilter;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.service.ResultError;
import com.selrovel.protocol.core.Request;

public abstract class RPCBaseRequestHandler<T> extends BaseRequestHandler<T> {
    protected Callback<T> mCallback;
    private boolean mMainThread = false;

    public RPCBaseRequestHandler(Callback<T> listener) {
        this(listener, false);
    }

    public RPCBaseRequestHandler(Callback<T> listener, boolean mainThread) {
        addBeforeFiler(TimeoutRequestFilter.getInstance());
        mCallback = listener;
        mMainThread = mainThread;
    }

    @Override
    public void caught(ResultError error, Throwable throwable) {
        // With no ResultError, the code falls back to 101001 and the reason to the throwable's
        // message, or to UNKNOWN_ERR when there is no throwable.
        String code = error == null ? "101001" : error.code;
        String reason = error == null ? (throwable != null ? throwable.getMessage() : "UNKNOWN_ERR") : error.reason;
        TraceLogger.w("[Base] [RPC] err %s %s %s", getUrl(), code, reason);
        onException(code, reason);
    }

    public String getUrl() {
        Request.Builder builder = getRequestBuilder();
        return builder != null ? builder.url() : null;
    }

    public void onException(String code, String reason) {
        if (mMainThread) {
            CallbackUtils.onException(mCallback, code, reason);
        } else if (mCallback != null) {
            mCallback.onException(code, reason);
        }
    }

    @Override
    public void onSuccess(T t) {
        TraceLogger.i("[Base] [RPC] succ " + getUrl());
        if (mMainThread) {
            CallbackUtils.onSuccess(mCallback, t);
        } else if (mCallback != null) {
            mCallback.onSuccess(t);
        }
    }
}
