package com.alibaba.android.luffy.tools;

import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.FileLogger;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

/**
 * Uploads the user's log files: they are zipped and the zip goes up with the log biz type.
 */
public class UserLogUploader {
    private static final String TAG = "UserLogUploader";
    private static UserLogUploader instance;

    private UserLogUploader() {
    }

    public static synchronized UserLogUploader getInstance() {
        if (instance == null) {
            instance = new UserLogUploader();
        }
        return instance;
    }

    public void doLogUpload() {
        FileLogger.getInstance().zipAllLogFiles(zipPath -> {
            if (TextUtils.isEmpty(zipPath)) {
                LogUtils.w(TAG, "no log to upload");
                return;
            }
            AusUtil.getInstance().doUpload(zipPath, ".zip", AusBizType.TASK_LOG,
                    new AusUtil.UploadCBAdapter(AusBizType.TASK_LOG) {
                        @Override
                        public void onProcessUrl(String url) {
                            LogUtils.i(TAG, "log uploaded " + url);
                        }
                    });
        });
    }

    /**
     * The server asked for this device's logs by push.
     */
    public void handleAccsPushMsg() {
        doLogUpload();
    }
}
