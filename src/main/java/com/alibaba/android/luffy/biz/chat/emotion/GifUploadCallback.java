/*
 * Relays upload results for a GifUploadTask back to its presenter. A failure is logged and
 * reported to the view as "-1" with no emotion. A processed URL is first handed to the adapter,
 * then saved via saveEmotionToServer together with the metadata the task stored. Progress and
 * success only defer to AusUtil.UploadCBAdapter, which also receives bizType.
 */
package com.alibaba.android.luffy.biz.chat.emotion;

import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

class GifUploadCallback extends AusUtil.UploadCBAdapter {
    final GifUploadTask task;

    GifUploadCallback(GifUploadTask task, int bizType) {
        super(bizType);
        this.task = task;
    }

    @Override
    public void onFailure(IUploaderTask request, TaskError error) {
        LogUtils.e("ChattingPresenter", "upload gif error: " + error);

        task.presenter.chattingView.onImageEmotionSaved("-1", null);
    }

    @Override
    public void onProcessUrl(String url) {
        super.onProcessUrl(url);
        task.presenter.saveEmotionToServer(url, task.emojiType, task.width, task.height, task.coverAddr, task.size, task.emojiDesc);
    }

    @Override
    public void onProgress(IUploaderTask request, int progress) {
        super.onProgress(request, progress);
    }

    @Override
    public void onSuccess(IUploaderTask request, ITaskResult response) {
        super.onSuccess(request, response);
    }
}
