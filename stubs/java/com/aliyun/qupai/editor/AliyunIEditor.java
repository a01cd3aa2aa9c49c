// Stand-in for the Aliyun editor SDK's editor interface.
package com.aliyun.qupai.editor;

import android.content.Context;
import android.view.SurfaceView;

import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;

public interface AliyunIEditor {
    int init(SurfaceView view);

    int init(SurfaceView view, Context context);

    AliyunIPlayer createAliyunPlayer();

    int applyWaterMark(String imagePath, float width, float height, float x, float y);

    int compose(AliyunVideoParam param, String outputPath, AliyunIComposeCallBack callback);

    void onDestroy();
}
