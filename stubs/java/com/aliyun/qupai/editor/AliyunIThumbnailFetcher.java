// Stand-in for the older Aliyun editor SDK's thumbnail fetcher interface.
package com.aliyun.qupai.editor;

import com.aliyun.common.media.ShareableBitmap;
import com.aliyun.struct.common.ScaleMode;

public interface AliyunIThumbnailFetcher {
    enum CropMode { TOP, Mediate, BOTTOM }

    interface OnThumbnailCompletion {
        void onThumbnailReady(ShareableBitmap bitmap, long timeMs);

        void onError(int errorCode);
    }

    int addVideoSource(String path, long startMs, long durationMs);

    int setParameters(int width, int height, CropMode cropMode, ScaleMode scaleMode, int cacheSize);

    int requestThumbnailImage(long[] timesMs, OnThumbnailCompletion completion);

    void release();
}
