// Stand-in for the Aliyun short-video SDK's thumbnail fetcher interface.
package com.aliyun.svideo.sdk.external.thumbnail;

import android.graphics.Bitmap;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;

public interface AliyunIThumbnailFetcher {
    enum CropMode { TOP, Mediate, BOTTOM }

    interface OnThumbnailCompletion {
        void onThumbnailReady(Bitmap bitmap, long timeMs);

        void onError(int errorCode);
    }

    int addVideoSource(String path, long startMs, long durationMs, long overlapMs);

    int setParameters(int width, int height, CropMode cropMode, VideoDisplayMode displayMode, int cacheSize);

    int requestThumbnailImage(long[] timesMs, OnThumbnailCompletion completion);

    long getTotalDuration();

    void release();
}
