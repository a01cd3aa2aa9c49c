/*
 * Sends a JSON log record, built from a log id and optional extra key/value pairs, to the server
 * over the socket channel. When a send fails, the record's JSON text is added to a string set
 * stored under "FailedData" in the "CommonLogData" preferences. When a send succeeds, a background
 * task resends every stored record and writes back only those not confirmed. That preference set
 * is the only state shared between sends, and the caller's callback is always told before any
 * store work begins.
 */
package com.alibaba.mobileim.channel.log;

import android.content.SharedPreferences;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.IMPrefsTools;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：提交特定格式、内容的日志到服务器
 */
public class CommonLogManager {

    private static final String TAG = "CommonLogManager";

    /**
     * "logid" is put before the extra entries, so an entry keyed "logid" in additionalData
     * overwrites it; a null map sends only the id. If put throws a JSONException (for example on a
     * NaN double), the error is logged, nothing is sent and callback is never invoked.
     */
    public static void commitLogDataToServer(final EgoAccount account, int logId, Map<String, Object> additionalData, final IWxCallback callback) {
        final JSONObject logDataJson = new JSONObject();
        try {
            logDataJson.put("logid", logId);
            if (additionalData != null) {
                for (Map.Entry<String, Object> entry : additionalData.entrySet()) {
                    logDataJson.put(entry.getKey(), entry.getValue());
                }
            }
            // Wraps the caller's callback so that success also flushes stored records and failure
            // stores this record for a later resend.
            IWxCallback wxCallback = new IWxCallback() {

                @Override
                public void onSuccess(Object... result) {
                   if (callback != null) {
                        callback.onSuccess(result);
                    }
                    // The flush runs on the pool rather than the reply thread because
                    // handleFailedData can block for up to 30 seconds waiting for replies.
                    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                        @Override
                        public void run() {
                            handleFailedData(account);
                        }
                    });
                }

                @Override
                public void onError(int errCode, String description) {
                    if (callback != null) {
                        callback.onError(errCode, description);
                    }
                    SharedPreferences sharedPreferences = IMPrefsTools.getPreferences(IMChannel.getApplication(), "CommonLogData");
                    Set<String> failedData = sharedPreferences.getStringSet("FailedData", null);
                    if (failedData == null) {
                        failedData = new HashSet<String>();
                    }
                    // The set returned by getStringSet must not be modified in place, so a copy is
                    // edited and written back.
                    HashSet<String> dataSet = new HashSet<String>(failedData);
                    // Stored as a set of JSON strings, so a record identical to one already
                    // pending is kept only once.
                    dataSet.add(logDataJson.toString());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putStringSet("FailedData", dataSet);
                    editor.commit();
                    WxLog.d(TAG, "OnError commit data:" + dataSet.toString());
                }

                @Override
                public void onProgress(int progress) {
                }
            };
            SocketChannel.getInstance().reqCascSiteApp(account, wxCallback, logDataJson.toString(), "clientdata", "cntaobao", 10);
        } catch (JSONException e) {
            WxLog.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Resends every pending record at once, waits for the replies, then overwrites the stored set
     * with the records whose send did not succeed.
     */
    private static void handleFailedData(EgoAccount account) {
        final SharedPreferences sharedPreferences = IMPrefsTools.getPreferences(IMChannel.getApplication(), "CommonLogData");
        Set<String> failedData = sharedPreferences.getStringSet("FailedData", null);
        if (failedData != null && failedData.size() > 0) {
            final HashSet<String> dataSet = new HashSet<String>(failedData);
            // The count starts at one per record, and each callback counts down exactly once
            // whether the send succeeds or fails.
            final CountDownLatch countDownLatch = new CountDownLatch(dataSet.size());
            WxLog.d(TAG, "handleFailed data:" + dataSet.toString());
            for (final String data : dataSet) {
                IWxCallback wxCallback = new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // Removing the record here keeps it out of the set written back below, so
                        // it is dropped from storage.
                        dataSet.remove(data);
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(int errCode, String description) {
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                };
                SocketChannel.getInstance().reqCascSiteApp(account, wxCallback, data, "clientdata", "cntaobao", 10);
            }
            try {
                // The boolean result of await is not checked, so after a timeout the set is still
                // written back and any record without a reply yet stays stored.
                countDownLatch.await(30, TimeUnit.SECONDS);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putStringSet("FailedData", dataSet);
                editor.commit();
                WxLog.d(TAG, "handleFailed commit data:" + dataSet.toString());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
