/*
 * Base handler for RPC calls whose raw response of type T is turned into V by convertDo before it
 * reaches the listener. Each instance adds the shared timeout filter. With a positive local
 * timeout it also adds a filter that schedules a main-thread runnable to report 408. Success or
 * error cancels that runnable. If the timeout fires first, it clears mListener, so a late response
 * is dropped.
 */
package com.alibaba.wukong.base;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.im.TimeoutRequestFilter;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.client.RequestContext;
import com.selrovel.idl.client.RequestFilter;
import com.selrovel.idl.service.ResultError;
import com.selrovel.protocol.core.Request;

public abstract class RPCRequestHandler<T, V> extends BaseRequestHandler<T> {
    /**
     * One static handler on the main looper is shared by all instances, so the timeout runnable
     * always runs on the main thread.
     */
    protected static Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected Callback<V> mListener;
    private boolean mLocalTimeout = false;
    private Runnable mRunnable;

    public RPCRequestHandler(Callback<V> listener) {
        this(listener, 0);
    }

    /**
     * @param listener 回调
     * @param localTimeout 本地超时时间（毫秒），大于 0 时到时回调 408 错误
     */
    public RPCRequestHandler(final Callback<V> listener, final long localTimeout) {
        mListener = listener;
        addBeforeFiler(TimeoutRequestFilter.getInstance());

        if (localTimeout > 0) {
            mLocalTimeout = true;
            addBeforeFiler(new RequestFilter() {
                @Override
                public void filter(RequestContext requestContext) {
                    // The runnable is built when the filter runs, so the countdown starts then
                    // rather than at construction. Each pass replaces mRunnable.
                    mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            onException("408", "REQUEST_TIMEOUT_ERR");
                            mListener = null;
                        }
                    };
                    mMainHandler.postDelayed(mRunnable, localTimeout);
                }
            });
        }
    }

    @Override
    public void caught(ResultError error, Throwable throwable) {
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
        if (mLocalTimeout) {
            mMainHandler.removeCallbacks(mRunnable);
        }

        if (mListener != null) {
            mListener.onException(code, reason);
        }
    }

    public abstract V convertDo(T t);

    @Override
    public void onSuccess(T t) {
        if (mLocalTimeout) {
            mMainHandler.removeCallbacks(mRunnable);
        }

        TraceLogger.i("[Base] [RPC] succ " + getUrl());
        if (mListener != null) {
            // convertDo runs only while a listener remains, so no conversion happens after a local
            // timeout has fired.
            V v = convertDo(t);
            mListener.onSuccess(v);
        }
    }
}
