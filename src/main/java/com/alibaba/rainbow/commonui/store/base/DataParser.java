/*
 * Converts a store's raw fetched value of type T into the parsed form K.
 */
package com.alibaba.rainbow.commonui.store.base;

public interface DataParser<K,T> {

    K parseData(T t);
}
