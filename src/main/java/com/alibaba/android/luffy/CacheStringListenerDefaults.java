/*
 * Static default for onCacheLoaded that ignores the key and data.
 */
package com.alibaba.android.luffy;

public final class CacheStringListenerDefaults {
    public static void $default$onCacheLoaded(RainbowDataRouter.KeyedLoadCallback callback, String key, Object data) {
        //默认不处理
    }
}
