// Stand-in for the LWP Android library's reply callback.
package com.selrovel.protocol.android;

public interface Reply<T> {
    void on(T value);
}
