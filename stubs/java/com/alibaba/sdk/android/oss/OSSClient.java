// Stand-in for the OSS SDK's OSSClient. There is no OSS server: a put copies the file into the
// local folder named by the system property "upload.folder" (see the uploader stand-in's
// LocalUploader), under <bucket>/<key>, on a background thread. With no folder set, or when the
// copy fails, the put fails with a ClientException.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OSSClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String endpoint;
    private final OSSFederationCredentialProvider credentialProvider;

    public OSSClient(Context context, String endpoint, OSSFederationCredentialProvider credentialProvider) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
    }

    public OSSAsyncTask asyncPutObject(final PutObjectRequest request,
                                      final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return new OSSAsyncTask(EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String folder = System.getProperty("upload.folder");
                    if (folder == null || folder.isEmpty()) {
                        throw new IOException("upload not available: no upload.folder set");
                    }
                    File source = new File(request.getUploadFilePath());
                    File target = new File(new File(folder, request.getBucketName()), request.getObjectKey());
                    target.getParentFile().mkdirs();
                    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    if (request.getProgressCallback() != null) {
                        request.getProgressCallback().onProgress(request, source.length(), source.length());
                    }
                    callback.onSuccess(request, new PutObjectResult(null, null));
                } catch (IOException e) {
                    callback.onFailure(request, new ClientException(e.getMessage(), e), null);
                }
            }
        }));
    }
}
