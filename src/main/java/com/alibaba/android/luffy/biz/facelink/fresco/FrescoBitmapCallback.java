/*
 * Callback reporting, for an image Uri, a loaded result of type T, a failure, or a cancellation.
 */
package com.alibaba.android.luffy.biz.facelink.fresco;

import android.net.Uri;

/**
 * Fresco加载图片的结果回调
 */
public interface FrescoBitmapCallback<T> {
    void onSuccess(Uri uri, T t);

    void onFailure(Uri uri, Throwable throwable);

    void onCancel(Uri uri);
}
