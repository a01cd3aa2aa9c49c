/*
 * Reports the outcome of one image load, keyed by its Uri, as a typed result, a cancellation or a
 * failure.
 */
package com.alibaba.android.luffy.facelink.image;

import android.net.Uri;

public interface ImageLoadCallback<T> {

    void onSuccess(Uri uri, T result);

    void onCancel(Uri uri);

    void onFailure(Uri uri, Throwable throwable);

}
