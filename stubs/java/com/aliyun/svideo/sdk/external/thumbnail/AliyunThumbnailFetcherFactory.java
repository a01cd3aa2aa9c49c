// Stand-in for the Aliyun short-video SDK's AliyunThumbnailFetcherFactory.
package com.aliyun.svideo.sdk.external.thumbnail;

public final class AliyunThumbnailFetcherFactory {
    private AliyunThumbnailFetcherFactory() {}

    public static AliyunIThumbnailFetcher createThumbnailFetcher() {
        return new RetrieverThumbnailFetcher();
    }
}
