/*
 * Receives each non-empty camera frame, after the effect facade has been given it.
 */
package com.alibaba.android.luffy.camera2;

import com.aliyun.preview.camera.AliyunImageInfo;

public interface FramePreviewListener {

    void onFramePreview(AliyunImageInfo resultVideoImageInfo);

}
