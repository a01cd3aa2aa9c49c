package com.alibaba.android.luffy.tools;

import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtil;
import com.uploader.export.ITaskListener;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;
import com.uploader.export.UploaderCreator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that queues uploads on one background thread. Each upload is wrapped in an
 * RBUploaderTask and handed to the uploader asynchronously.
 */
public class AusUtil {

    private static AusUtil mInstance;
    /**
     * This is static but assigned in the constructor, so UploadCBAdapter.onSuccess can use it only
     * after getInstance() has run at least once.
     */
    private static AusBizType mAusBizType;
    private ExecutorService mExecutorService;

    private class RBUploaderTask implements IUploaderTask {
        private
        @NonNull
        String filePath;
        private
        @NonNull
        String fileType;
        private String bizType;

        public RBUploaderTask(@NonNull String filePath, @NonNull String fileType, String bizType) {
            this.filePath = filePath;
            this.fileType = fileType;
            this.bizType = bizType;
        }

        @Override
        public
        @NonNull
        String getBizType() {
            return bizType;
        }

        @Override
        public
        @NonNull
        String getFilePath() {
            return filePath;
        }

        @Override
        public
        @NonNull
        String getFileType() {
            return fileType;
        }

        @Override
        public
        @Nullable
        Map<String, String> getMetaInfo() {
            Map<String, String> metaInfo = new HashMap<>();
            // The map is rebuilt on each call, so the directory is the eight-digit year-month-day
            // of the moment the uploader asks for it, not of when doUpload was called.
            metaInfo.put("arup_directory", StringUtil.timeLongToString(System.currentTimeMillis(), "yyyyMMdd"));
            return metaInfo;
        }
    }


    private class UploadRunnable implements Runnable {
        String zipPath;
        String type;
        String biz;
        ITaskListener listener;

        public UploadRunnable(String zipPath, String type, String biz, ITaskListener listener) {
            this.zipPath = zipPath;
            this.type = type;
            this.biz = biz;
            this.listener = listener;
        }

        @Override
        public void run() {
            // doUpload already drops empty paths; this check repeats that rule for any other
            // caller.
            if (!TextUtils.isEmpty(zipPath)) {
                logUploader(zipPath, type, biz, listener, null);
            }
        }
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances, each
     * with its own executor.
     */
    public static synchronized AusUtil getInstance() {
        if (mInstance == null) {
            mInstance = new AusUtil();
        }
        return mInstance;
    }

    private AusUtil() {
        // A single thread means tasks are handed to the uploader one at a time, in the order
        // doUpload was called.
        mExecutorService = Executors.newSingleThreadExecutor();
        mAusBizType = new AusBizType();
    }

    private void logUploader(@NonNull String filePath, String fileType, String bizType, ITaskListener listener, Handler callbackHandler) {
        ausUploader(filePath, fileType, bizType, listener, callbackHandler);
    }

    public void doUpload(String zipPath, String type, int bizType, UploadCBAdapter adapter) {

        // An empty path or a biz type rejected by checkBizType is dropped silently, and the
        // adapter never gets a callback.
        if (TextUtils.isEmpty(zipPath) || !mAusBizType.checkBizType(bizType)) {
            return;
        }

        LogUtils.i("aus", "doUpload");
        // The int biz type is converted here to the string that RBUploaderTask.getBizType reports.
        mExecutorService.execute(new UploadRunnable(zipPath, type, mAusBizType.transformBizType(bizType), adapter));
    }


    private boolean ausUploader(@NonNull String filePath, @NonNull String fileType, @NonNull String bizType,
                                ITaskListener listener, Handler callbackHandler) {
        RBUploaderTask task = new RBUploaderTask(filePath, fileType, bizType);
        // A null handler is passed from UploadRunnable, and logUploader discards the boolean
        // result.
        return UploaderCreator.get().uploadAsync(task, listener, callbackHandler);
    }

    public static class UploadCBAdapter implements ITaskListener {
        private int mBizType;

        public UploadCBAdapter(int bizType) {
            // In develop mode 2 every non-zero biz type is mapped to 1
            if(RBApplication.getInstance().getDevelopMode() == 2) {
                if (bizType != 0) {
                    mBizType = 1;
                }
            }
            else {
                mBizType = bizType;
            }

        }

        @Override
        public void onWait(IUploaderTask task) {
        }

        @Override
        public void onStart(IUploaderTask task) {
            if (task != null) {
                LogUtils.e("aus", "onStart " + task.getFilePath());
            }
        }

        @Override
        public void onCancel(IUploaderTask task) {
        }

        @Override
        public void onResume(IUploaderTask task) {
        }

        @Override
        public void onProgress(IUploaderTask task, int process) {
        }

        @Override
        public void onPause(IUploaderTask task) {
        }

        @Override
        public void onSuccess(IUploaderTask task, ITaskResult result) {
            // Reads the static mAusBizType, so this needs getInstance() to have run. result is
            // used without a null check, while task is checked.
            String newUrl = mAusBizType.getProcessedURL(result.getFileUrl(), mBizType);
            onProcessUrl(newUrl);
            onProcessUrl(task != null ? task.getFilePath() : null, newUrl);

            if (task != null) {
                LogUtils.e("aus", "onSuccess " + task.getFilePath() + ", newUrl " + newUrl);
            }
        }

        @Override
        public void onFailure(IUploaderTask task, TaskError e) {
        }

        /**
         * Hook for subclasses that receives the processed URL from onSuccess. By default it does
         * nothing.
         */
        public void onProcessUrl(String url) {
        }

        /**
         * The same hook with the uploaded file's path (null when the task is unknown).
         */
        public void onProcessUrl(String filePath, String url) {
        }
    }
}
