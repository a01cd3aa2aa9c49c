package com.alibaba.android.luffy;

public final class CacheListenerDefaults {
    /**
     * Static default for LoadCallback.onCacheLoaded. The callback is passed first, then the data.
     */
    public static void $default$onCacheLoaded(RainbowDataRouter.LoadCallback callback, Object data) {
        //默认不处理
    }
}
