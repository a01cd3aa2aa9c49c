// Stand-in for the Doraemon framework's CacheEntity: one cached value.
package com.alibaba.doraemon.cache;

import java.io.InputStream;

public interface CacheEntity {
    InputStream getCacheData();
}
