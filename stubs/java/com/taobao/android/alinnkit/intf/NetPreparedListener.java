// Stand-in for the AliNN kit's NetPreparedListener.
package com.taobao.android.alinnkit.intf;

public interface NetPreparedListener<T> {
    void onSucceeded(T net);

    void onFailed(Throwable throwable);

    void onProgressUpdate(int progress);
}
