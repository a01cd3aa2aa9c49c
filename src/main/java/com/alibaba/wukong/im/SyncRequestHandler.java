/*
 * Base for request handlers whose failed calls can be saved and retried later. The constructor
 * adds TimeoutRequestFilter and records the start time. In caught, a request that failed with a
 * request-timeout or network-broken code is rebuilt into a SyncTask. That task is queued on
 * SyncTaskExecutor, and the executor is started if the queue accepts it.
 */
package com.alibaba.wukong.im;

import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.service.ResultError;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.Request;

import java.util.Map;

public abstract class SyncRequestHandler<T> extends BaseRequestHandler<T> {

    protected long mStartTime;

    protected Map<String, String> extras;

    public SyncRequestHandler() {
        this(null);
    }

    public SyncRequestHandler(Map<String, String> extras) {
        addBeforeFiler(TimeoutRequestFilter.getInstance());
        // The task's time is taken from when the handler was created, not from when the failure
        // happened.
        mStartTime = System.currentTimeMillis();
        this.extras = extras;
    }

    public void onException(String code, String reason) {}

    /**
     * Requests that failed with a request timeout or a broken network are queued for retry.
     * Every error is passed on to {@link #onException(String, String)}.
     */
    @Override
    public final void caught(ResultError re, Throwable e) {

        if(re != null){
            String reCode = re.code;

            // re.code is text, so each status code is compared as its decimal string.
            if (("" + Constants.Status.REQUEST_TIMEOUT.code).equals(reCode)
                    || ("" + Constants.Status.NETWORK_BROKEN.code).equals(reCode)) {
                Request request = getRequestBuilder().build();
                if (request != null) {
                    // The MD5 of the payload becomes the tag; a null payload gives a null hash,
                    // and then nothing is queued.
                    String md5 = CodecUtils.md5(request.payload());
                    if (md5 != null) {

                        SyncTask task = new SyncTask();
                        task.setOperation(request.url());
                        task.setPayload(request.payload());
                        task.setTag(md5);
                        task.setHeaders(request.getHeaders());
                        task.setTime(mStartTime);
                        task.setExtras(extras);

                        SyncTaskExecutor service = SyncTaskExecutor.getInstance();
                        SyncTaskExecutor.RetryTask st = new SyncTaskExecutor.RetryTask(task);
                        if (service.enqueue(st)) {
                            service.start();
                        }
                    }
                }
            }
            onException(re.code, re.reason);
        } else {
            onException("" + Constants.Status.UNKNOWN.code, "unknown error");
        }
    }
}
