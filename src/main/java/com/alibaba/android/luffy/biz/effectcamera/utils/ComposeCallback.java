/*
 * Receives the video editor's compose events and passes the result to a CompletionCallback on the
 * main thread. On success it destroys the editor, copies the composed file into the system gallery
 * and reports that path with duplicated false. On error it hands itself to ComposeErrorTask, which
 * reads these package-visible fields. Progress is only logged.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIEditor;

import java.io.File;

final class ComposeCallback implements AliyunIComposeCallBack {

    final AliyunIEditor editor;

    final MediaEditUtils.CompletionCallback callback;
    final Uri sourceUri;
    final String savedFile;

    ComposeCallback(AliyunIEditor editor, MediaEditUtils.CompletionCallback callback, Uri sourceUri, String savedFile) {
        this.editor = editor;
        this.callback = callback;
        this.sourceUri = sourceUri;
        this.savedFile = savedFile;
    }

    @Override
    public void onComposeCompleted() {
        LogUtils.i("MediaEditUtils", "onComposeCompleted");
        // A Handler on the main looper moves the editor teardown and the callback off whatever
        // thread delivered the event.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                editor.onDestroy();
                String path = FileUtils.saveMediaToSystemGallery(new File(savedFile), "video/mp4");
                if (callback != null) {
                    callback.onCompleted(path, false);
                }
            }
        });
    }

    @Override
    public void onComposeError(int i) {
        LogUtils.i("MediaEditUtils", "onComposeError " + i);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ComposeErrorTask(this));
    }

    @Override
    public void onComposeProgress(int i) {
        LogUtils.i("MediaEditUtils", "onComposeProgress " + i);
    }
}
