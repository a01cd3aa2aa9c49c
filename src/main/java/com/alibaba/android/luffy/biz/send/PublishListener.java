/*
 * Callbacks a publish task's owner implements to receive progress numbers, per-media upload
 * results with an all-done flag, success and error.
 */
package com.alibaba.android.luffy.biz.send;

import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;

public interface PublishListener {

    void onProgress(PublishTask task, int progress);

    void onUploadSuccess(MediaBean bean, boolean isSuccessAll);

    void onSuccess(PublishTask task);

    void onError(PublishTask task);
}
