/*
 * Test on a single value, used to keep or skip items.
 */
package com.alibaba.android.rainbow_infrastructure.functional;

/**
 * 谓词接口
 */
public interface Predicate<T> {
    boolean is(T t);
}
