/*
 * Decides whether and when one upload request retries a segment. The sharkupload layer calls
 * retry, which returns a delay in milliseconds, 0, or -1. Ordinary failures get a doubling delay
 * until five retries have been used. HTTP 410 instead starts a single token refresh: the calling
 * thread blocks while SocketChannel fetches a new token. The nested callback stores that token in
 * HttpTokenManager and releases the waiting thread through a shared CountDownLatch and
 * AtomicBoolean. Token failures are reported as 410 UploadExceptions through
 * UploadExceptionHandlerProxy.
 */
package com.alibaba.mobileim.channel.upload.im.retry;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.sharkupload.core.UploadRequest;
import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.exception.UploadExceptionHandlerProxy;
import com.alibaba.sharkupload.core.history.bean.FileSegment;
import com.alibaba.sharkupload.core.netstatus.NetworkStatusProvider;
import com.alibaba.sharkupload.core.retry.AbRetryPolicy;
import com.alibaba.sharkupload.core.retry.TrafficWatcher;
import com.alibaba.sharkupload.core.upload.IUploader;

import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class IMRetryPolicy extends AbRetryPolicy {
    public static final int MaxRetryTimes = 5;
    /**
     * Counts retries for the whole request across all its segments; nothing here resets it.
     */
    public int curRetryTime = 0;
    public static final long MinDelay = 500;
    public static final long MaxDelay = 60 * 1000;
    /**
     * Holds the last delay returned, and decideDelay doubles it before returning, so the first
     * retry waits 1000 ms, not 500.
     */
    public long delay = MinDelay;
    private EgoAccount mAccount;
    /**
     * Set on the first 410, so each policy instance tries at most one token refresh.
     */
    private boolean isRetry = false;//是否为重试逻辑标识

    public IMRetryPolicy(UploadRequest uploadRequest) {
        super(uploadRequest);
        // The upload extra must be an EgoAccount or null; any other type throws ClassCastException
        // here.
        mAccount = (EgoAccount) uploadRequest.getUploadExtra();
    }

    @Override
    public long retry(FileSegment segment, IUploader.UploadInfo uploadInfo, IUploader.UploadResult uploadResult) {
        if (uploadRequest.isCanceled()) {
            return -1;
        }

        // A 410 is checked before the counter, so token handling uses none of the five ordinary
        // retries.
        if (uploadResult != null && uploadResult.getResponseCode() == HttpURLConnection.HTTP_GONE) {//token 过期
            return dealTokenError();
        }


        if (curRetryTime < MaxRetryTimes) {
            curRetryTime++;
            // With no network the retry is always delayed.
            if (NetworkStatusProvider.getNetworkStatus() == NetworkStatusProvider.NetworkStatus.STATUS_NONET){
                return decideDelay();
            }else {
                TrafficWatcher.TrafficRecord record = TrafficWatcher.getInstance().provide(segment);
                // With a network, a retry happens only when a traffic record exists and neither
                // flag is set; otherwise -1 is returned, and the attempt has still been counted.
                if (record != null && !record.isOverMNVT() && !record.isOverMSNVT()) {//不是因为偏移流量不够的原因引起的throw exception,则返回decideDelay
                    return decideDelay();
                }
            }
        }
        return -1;


    }

    /**
     * 决定重试间隔时间
     */
    private long decideDelay() {
        // Starting from 500, five calls give 1000, 2000, 4000, 8000, 16000; from 32000, 64000 is
        // not under 60000, so the value is capped at 60000.
        if (delay > 0 && delay >= MinDelay) {
            if (delay < MaxDelay && delay * 2 < MaxDelay) {
                delay = delay * 2;
            } else {
                delay = MaxDelay;
            }
        } else {
            // A value that is zero, negative or below MinDelay resets to 500 without doubling.
            delay = MinDelay;
        }
        return delay;
    }

    /**
     * 计入token错误
     */
    private void recordTokenError(String detailInFo) {
        UploadException exception = new UploadException(HttpURLConnection.HTTP_GONE, detailInFo);
        UploadExceptionHandlerProxy.getInstance().handle(exception);
    }

    /**
     * 获取token成功处理；
     */
    public static class WXGetWebTokenCallback implements IWxCallback {

        private EgoAccount mAccount;

        private CountDownLatch countDownLatch = null;
        private AtomicBoolean isSuccess = null;

        public WXGetWebTokenCallback(EgoAccount egoAccount, CountDownLatch countDownLatch, AtomicBoolean isSuccess) {
            mAccount = egoAccount;
            this.countDownLatch = countDownLatch;
            this.isSuccess = isSuccess;
        }

        @Override
        public void onSuccess(Object... params) {
            // Any unexpected payload, whether the wrong count, null or an empty token, goes to
            // onError, so the latch is still counted down and the waiter does not sit out the
            // timeout.
            if (params == null || params.length != 1) {
                onError(0, "返回的数据不对");
            } else {
                ImRspGetToken data = (ImRspGetToken) params[0];
                if (data == null) {
                    onError(0, "返回的数据不对");
                } else {

                    WxLog.i("IMUpload", "ReqGetToken retcode:" + data.getRetcode()
                            + " type:" + (int) data.getType());
                    String msg = data.getToken();
                    if (TextUtils.isEmpty(msg)) {
                        onError(0, "返回的数据不对");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            if (jsonObject == null) {
                                onError(0, "返回的数据不对 msg=" + msg);
                            } else if (jsonObject.has("wx_web_token")) {
                                String wxWebToken = jsonObject.getString("wx_web_token");
                                int expire = jsonObject.optInt("expire");
                                HttpTokenManager.getInstance().setWxWebToken(mAccount, wxWebToken, expire);
                                // The flag is set before countDown, so the thread woken from await
                                // reads true.
                                isSuccess.set(true);
                                countDownLatch.countDown();
                            } else if (jsonObject.has("uniqkey") && jsonObject.has("token")) {
                                String key = jsonObject.optString("uniqkey");
                                String token = jsonObject.optString("token");
                                int expire = jsonObject.optInt("expire");
                                HttpTokenManager.getInstance().setSignKeyAndToken(mAccount, key, token, expire);
                                isSuccess.set(true);
                                countDownLatch.countDown();
                            } else {
                                onError(0, "返回的数据不对 msg=" + msg);
                            }
                        } catch (JSONException e) {
                            WxLog.e("IMUpload", e.getMessage(), e);
                            // A parse failure is reported and counted down like any other error.
                            onError(0, "返回的数据不对 msg=" + msg);
                        }
                    }

                }
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int code, String msg) {
            // The failure is recorded before the latch opens, so the report is made before
            // dealTokenError returns -1.
            recordTokenError(msg);
            isSuccess.set(false);
            countDownLatch.countDown();
        }

        /**
         * 计入token错误
         */
        private void recordTokenError(String detailInFo) {
            // Without an account no exception is reported; dealTokenError only builds this
            // callback once mAccount is non-null.
            if (mAccount != null) {
                UploadException exception = new UploadException(HttpURLConnection.HTTP_GONE, detailInFo);
                UploadExceptionHandlerProxy.getInstance().handle(exception);
            }
        }

    }

    /**
     * 获取token错误处理；
     */
    private long dealTokenError() {
        // A second 410 on the same instance means the refreshed token was also refused: it is
        // reported with the user id and a timestamp, and retrying stops.
        if (isRetry) {//已经重试过了，则不再重试
            if (mAccount != null) {
                recordTokenError("获取token无效 "+"userid="+ mAccount.getID()+",time="+System.currentTimeMillis());
            }
            return -1;
        } else {
            isRetry = true;
            if (mAccount == null) {
                return -1;
            } else {
                CountDownLatch countDownLatch = new CountDownLatch(1);
                AtomicBoolean isSuccess = new AtomicBoolean(false);
                // The value 10 is passed to getAppToken and the wait below allows 11 seconds.
                SocketChannel.getInstance().getAppToken(mAccount, new WXGetWebTokenCallback(mAccount, countDownLatch, isSuccess), WXType.WXAppTokenType.signToken, 10, null);
                try {
                    // This blocks the calling thread. The boolean from await is ignored, so on a
                    // timeout isSuccess stays false and -1 follows.
                    countDownLatch.await(11, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return -1;
                }
                if (!isSuccess.get()) {
                    return -1;
                }
            }
        }
        // Reached only after a successful refresh, so the segment is retried with no delay.
        return 0;
    }
}
