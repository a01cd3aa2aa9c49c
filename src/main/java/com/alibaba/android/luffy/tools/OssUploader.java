/*
 * Uploads local files to Alibaba Cloud OSS through a shared instance. init must run before upload.
 * It builds the OSSClient with a credential provider that gets an STS token from the app server on
 * demand. upload builds a unique object key, picks the bucket from the biz type and starts an
 * async put. It keeps the task in uploadTasks, keyed by file path, until the success or failure
 * callback removes it, and reports progress and outcome through UploadCallback.
 */
package com.alibaba.android.luffy.tools;

import android.app.Application;

import com.alibaba.android.rainbow_data_remote.api.GetOssStsTokenApi;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.GetOssStsTokenVo;
import com.alibaba.android.rainbow_data_remote.model.bean.OssTokenBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class OssUploader {

    public static final String TAG = "q";
    private static final String ENDPOINT = "oss-accelerate.aliyuncs.com";
    /**
     * Created lazily on the first getInstance call.
     */
    private static OssUploader instance;
    private static AusBizType bizConfig = new AusBizType();
    /**
     * In-flight uploads keyed by local path, so uploading the same path again replaces the earlier
     * entry.
     */
    HashMap<String, OSSAsyncTask> uploadTasks = new HashMap<>();
    /**
     * Null until init runs, so upload must not be called before init.
     */
    private OSSClient ossClient;

    public static OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader();
        }

        return instance;
    }

    public void init(Application app) {
        final OSSFederationCredentialProvider ossFederationCredentialProvider
                = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                GetOssStsTokenApi api = new GetOssStsTokenApi();
                GetOssStsTokenVo vo = (GetOssStsTokenVo) ApiRequestProxy.acquireVO(api, null, null);
                if (vo == null) return null;
                OssTokenBean ossTokenBean = vo.getTokenBean();
                if (ossTokenBean == null) return null;
                return new OSSFederationToken(ossTokenBean.getAccessKeyId(),
                        ossTokenBean.getAccessKeySecret(), ossTokenBean.getSecurityToken(),
                        ossTokenBean.getExpiration());
            }
        };

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        ossClient = new OSSClient(app, ENDPOINT, ossFederationCredentialProvider);
        // Turns on the SDK's own logging.
        OSSLog.enableLog();
    }

    public void upload(String filePath, String postFix, final int bizType, UploadCallback listener) {
        // biz type 3 is uploaded as type 5; the processed URL maps it back to 3
        int newBizType = bizType;
        if (newBizType == 3) {
            newBizType = 5;
        }

        //  yyyyMMdd/uuid-timestamp
        final String uuid = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + UUID.randomUUID().toString() + "-" + System.currentTimeMillis() + postFix;

        // 构造上传请求
        String bucketName = bizConfig.transformBizType(newBizType);
        PutObjectRequest put = new PutObjectRequest(bucketName, uuid, filePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Example: 512 of 2048 bytes reports 25. A totalSize of 0 gives a non-finite
                // ratio, which the int cast turns into 0 or Integer.MAX_VALUE.
                LogUtils.w(TAG, "currentSize: " + currentSize + " totalSize: " + totalSize);
                if (listener != null) {
                    listener.onProgress(filePath,
                            (int) (((float) currentSize / totalSize) * 100));
                }
            }
        });

        // A final copy of the mapped type, so the callback below can read it.
        final int finalBizType = newBizType;
        OSSAsyncTask task = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtils.w(TAG, "PutObject UploadSuccess, ETag: " + result.getETag() + ", RequestId: " + result.getRequestId());
                if (listener != null) {
                    if (finalBizType == 5) {
                        listener.onSuccess(filePath, bizConfig
                                .getProcessedURL("/" + uuid, 3));
                    } else {
                        listener.onSuccess(filePath, bizConfig
                                .getProcessedURL("/" + uuid, finalBizType));
                    }
                }
                uploadTasks.remove(filePath);
            }

            // A client exception, such as a local or network error, is checked before a service
            // exception. If neither is present the message is "unknown".
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    LogUtils.e(TAG, "upload failed: " + clientException.getMessage());
                    if (listener != null) {
                        listener.onError(filePath, clientException.getMessage());
                    }
                } else if (serviceException != null) {
                    // 服务异常
                    LogUtils.e(TAG, "upload failed: ErrorCode: " + serviceException.getErrorCode()
                            + ", RequestId: " + serviceException.getRequestId()
                            + ", HostId: " + serviceException.getHostId()
                            + ", RawMessage: " + serviceException.getRawMessage());
                    if (listener != null) {
                        listener.onError(filePath, serviceException.getMessage());
                    }
                } else {
                    if (listener != null) {
                        listener.onError(filePath, "unknown");
                    }
                }
                // The stored task is cancelled and its entry removed, so the path can be uploaded
                // again.
                OSSAsyncTask currentTask = uploadTasks.get(filePath);
                if (currentTask != null) {
                    currentTask.cancel();
                }
                uploadTasks.remove(filePath);
            }
        });
        // The task is stored under the file path so the callbacks can find and remove it.
        uploadTasks.put(filePath, task);
    }

    /**
     * 上传回调
     */
    public interface UploadCallback {
        /**
         * remoteUrl is the processed URL of the uploaded object, built with the caller's biz type.
         */
        void onSuccess(String filePath, String remoteUrl);

        void onError(String filePath, String msg);

        /**
         * progress is a percentage, normally 0 to 100.
         */
        void onProgress(String filePath, int progress);
    }
}
