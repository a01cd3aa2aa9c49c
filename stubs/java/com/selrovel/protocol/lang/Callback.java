// Stand-in for the LWP protocol library's one-shot callback.
package com.selrovel.protocol.lang;

public interface Callback<T> {
    void apply(T value);
}
