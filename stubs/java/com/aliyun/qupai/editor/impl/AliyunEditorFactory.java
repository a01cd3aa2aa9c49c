// Stand-in for the Aliyun editor SDK's AliyunEditorFactory. There is no video engine here: the
// editor makes no player, and composing reports failure through the code's compose callback.
package com.aliyun.qupai.editor.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.qupai.editor.AliyunIPlayer;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;

public final class AliyunEditorFactory {
    /** Reported when a video cannot be composed: there is no encoder here. */
    public static final int ERROR_NO_ENCODER = -20003002;

    private AliyunEditorFactory() {}

    public static AliyunIEditor creatAliyunEditor(Uri projectUri) {
        return new Editor();
    }

    public static AliyunIEditor creatAliyunEditor(Uri projectUri, Object editorCallback) {
        return new Editor();
    }

    private static final class Editor implements AliyunIEditor {
        @Override
        public int init(SurfaceView view) {
            return 0;
        }

        @Override
        public int init(SurfaceView view, Context context) {
            return 0;
        }

        @Override
        public AliyunIPlayer createAliyunPlayer() {
            return null;
        }

        @Override
        public int applyWaterMark(String imagePath, float width, float height, float x, float y) {
            return 0;
        }

        @Override
        public int compose(AliyunVideoParam param, String outputPath, final AliyunIComposeCallBack callback) {
            if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onComposeError(ERROR_NO_ENCODER));
            return 0;
        }

        @Override
        public void onDestroy() {
        }
    }
}
