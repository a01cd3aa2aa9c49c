package com.alibaba.android.rainbow_infrastructure.functional;

/**
 * Queryable.each uses this to build a new list, one result per input.
 */
public interface Func<TFom, TTo> {
    /**
     * 映射
     * @param input 映射的源
     * @return 映射的目标
     */
    TTo map(TFom input);
}
