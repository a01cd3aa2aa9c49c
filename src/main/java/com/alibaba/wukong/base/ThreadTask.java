/*
 * Runs an RPC off the calling thread. start submits a task to the given Executor, which calls
 * onBeforeRpc and hands its result to onExecuteRpc along with an internal Callback. Each outcome
 * is wrapped in an RPCResult and, if requested, reworked by onAfterRpc in another executor task.
 * It is then delivered to the listener directly or posted to the main thread. A 408 error sets
 * mTimeout, after which postEvent drops every later result.
 */
package com.alibaba.wukong.base;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.wukong.Callback;

import java.util.concurrent.Executor;

/**
 * 远程请求任务，运行在子线程中，执行逻辑都在子线程中
 */
public abstract class ThreadTask<V, T> {

    /**
     * Shared main-looper handler, used for main-thread delivery and for every progress update.
     */
    private static Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only after a 408 error has been passed to postEvent. Once true, postEvent ignores every
     * later result, and each new RPCResult copies it into mTimeout.
     */
    private boolean mTimeout = false;

    private boolean mMainThread = false;
    /**
     * When true, each result goes through onAfterRpc in a fresh executor task before delivery.
     */
    private boolean mNeedAfterRpc;
    private Executor mExecutor;
    private Callback<? super T> mListener;

    public ThreadTask(Callback<? super T> listener, boolean needAfterRpc, Executor executor) {
        // Delivers results on the thread that fires the RPC callback, not on the main thread.
        this(listener,needAfterRpc, false, executor);
    }

    public ThreadTask(Callback<? super T> listener, boolean needAfterRpc,boolean mainThread, Executor executor) {
        mNeedAfterRpc = needAfterRpc;
        mListener = listener;
        mMainThread = mainThread;
        mExecutor = executor;
    }

    /**
     * 远程调用前
     *
     * @return 传给 onExecuteRpc 的参数，默认为 null
     */
    public V onBeforeRpc() {
        return null;
    }

    /**
     * 远程调用执行
     *
     * @param obj 子线程中，远程调用前层返回的数据
     * @param callback 子线程中，远程调用返回数据
     */
    public abstract void onExecuteRpc(V obj, Callback<T> callback);

    /**
     * 远程调用后，在子线程，返回结果可修改
     *
     * @param result RPC
     * @return RPCResult
     */
    public RPCResult onAfterRpc(RPCResult result) {
        return result;
    }

    /**
     * Runs on whichever thread postEvent chose. With no listener, the result is dropped.
     */
    private void onCallback(RPCResult result) {
        if (result.mIsSuccess) {
            if (mListener != null) {
                mListener.onSuccess(result.mRpcResult);
            }
        } else {
            if (mListener != null) {
                mListener.onException(result.mErrCode, result.mErrDesc);
            }
        }
    }

    class EventPoster implements Runnable {
        private RPCResult mResult;

        EventPoster(RPCResult result) {
            mResult = result;
        }

        @Override
        public void run() {
            onCallback(mResult);
        }
    }

    private void postEvent(RPCResult result) {
        // Results that arrive after a 408 has been delivered are dropped here, before any thread
        // is chosen.
        if (mTimeout) return;

        if (mMainThread) {
            mMainThreadHandler.post(new EventPoster(result));
        } else {
            onCallback(result);
        }

    }


    public void start() {
        // The whole RPC, including onBeforeRpc, runs inside an executor task, so start returns at
        // once.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Callback<T> listener = new Callback<T>() {
                    @Override
                    public void onSuccess(final T data) {
                        if (mNeedAfterRpc) {
                            mExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    RPCResult result = new RPCResult();
                                    result.mIsSuccess = true;
                                    // Success is recorded with code 200. onAfterRpc may still
                                    // change the success flag, code or payload before delivery.
                                    result.mErrCode = "200";
                                    result.mRpcResult = data;
                                    result.mTimeout = mTimeout;
                                    result = onAfterRpc(result);
                                    postEvent(result);
                                }
                            });
                        } else {
                            RPCResult result = new RPCResult();
                            result.mIsSuccess = true;
                            result.mErrCode = "200";
                            result.mRpcResult = data;
                            result.mTimeout = mTimeout;
                            postEvent(result);
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onProgress(final T data, final int progress) {
                        // Progress bypasses onAfterRpc, the timeout flag and the mainThread
                        // setting, and is always posted to the main thread.
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onProgress(data, progress);
                                }
                            }
                        });
                    }

                    @Override
                    public void onException(final String code, final String errorMsg) {
                        if (mNeedAfterRpc) {
                            mExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    RPCResult result = new RPCResult();
                                    result.mIsSuccess = false;
                                    result.mErrCode = code;
                                    result.mErrDesc = errorMsg;
                                    result.mTimeout = mTimeout;
                                    result = onAfterRpc(result);
                                    postEvent(result);
                                    // The flag is raised after this 408 result has been posted, so
                                    // the timeout error itself still reaches the listener while
                                    // later results do not.
                                    if ("408".equals(code)) {
                                        mTimeout = true;
                                    }
                                }
                            });
                        } else {
                            RPCResult result = new RPCResult();
                            result.mIsSuccess = false;
                            result.mErrCode = code;
                            result.mErrDesc = errorMsg;
                            result.mTimeout = mTimeout;
                            postEvent(result);

                            if ("408".equals(code)) {
                                mTimeout = true;
                            }
                        }
                    }
                };
                // onBeforeRpc runs on the executor thread, and its return value, null by default,
                // becomes the first argument of onExecuteRpc.
                onExecuteRpc(onBeforeRpc(), listener);
            }
        });
    }


    /**
     * An inner, non-static class, so mRpcResult shares the task's type T. mTimeout records whether
     * a 408 had already been seen when this result was built.
     */
    public class RPCResult {
        public boolean mIsSuccess;
        public String mErrCode;
        public String mErrDesc;
        public T mRpcResult;
        public boolean mTimeout;
    }

}
