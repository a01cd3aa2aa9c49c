package com.alibaba.android.rainbow_infrastructure.functional;

/**
 * 归集接口
 */
public interface Aggregate<T> {
    /**
     * 合并
     */
    T join(T a, T b);
}
