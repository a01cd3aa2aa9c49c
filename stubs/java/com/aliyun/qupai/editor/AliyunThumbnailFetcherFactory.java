// Stand-in for the older Aliyun editor SDK's AliyunThumbnailFetcherFactory: the frames come from
// Android's MediaMetadataRetriever (see the current SDK's stand-in fetcher).
package com.aliyun.qupai.editor;

import com.aliyun.common.media.ShareableBitmap;
import com.aliyun.struct.common.ScaleMode;
import com.aliyun.svideo.sdk.external.thumbnail.RetrieverThumbnailFetcher;

public final class AliyunThumbnailFetcherFactory {
    private AliyunThumbnailFetcherFactory() {}

    public static AliyunIThumbnailFetcher createThumbnailFetcher() {
        final RetrieverThumbnailFetcher fetcher = new RetrieverThumbnailFetcher();
        return new AliyunIThumbnailFetcher() {
            @Override
            public int addVideoSource(String path, long startMs, long durationMs) {
                return fetcher.addVideoSource(path, startMs, durationMs, 0);
            }

            // Only scaleMode reaches the fetcher here, as a flag that is true for PS. The cropMode
            // and cacheSize values are dropped, so the part of the frame that is kept does not
            // follow cropMode as it does in the SDK.
            @Override
            public int setParameters(int width, int height, CropMode cropMode, ScaleMode scaleMode, int cacheSize) {
                return fetcher.setSize(width, height, scaleMode == ScaleMode.PS);
            }

            @Override
            public int requestThumbnailImage(long[] timesMs, final OnThumbnailCompletion completion) {
                return fetcher.requestThumbnailImage(timesMs,
                        new com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher.OnThumbnailCompletion() {
                            @Override
                            public void onThumbnailReady(android.graphics.Bitmap bitmap, long timeMs) {
                                completion.onThumbnailReady(new ShareableBitmap(bitmap), timeMs);
                            }

                            @Override
                            public void onError(int errorCode) {
                                completion.onError(errorCode);
                            }
                        });
            }

            @Override
            public void release() {
                fetcher.release();
            }
        };
    }
}
