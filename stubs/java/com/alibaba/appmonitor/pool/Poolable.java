// Stand-in for the AppMonitor SDK's Poolable: an object the ObjectPool hands out and takes back.
package com.alibaba.appmonitor.pool;

public interface Poolable {
    void clean();

    void fill(Object... objects);
}
