/*
 * Cache operations a settings presenter offers: read the cache size and clear it.
 */
package com.alibaba.android.luffy.biz.setting.blacklist2;

import android.content.Context;

public interface CacheActions {
    void requestCache(Context context);
    void clearCache(Context context);
}
