/*
 * Callback that consumes one value and returns nothing.
 */
package com.alibaba.android.rainbow_infrastructure.functional;

public interface Action<T> {
    void done(T t);
}
