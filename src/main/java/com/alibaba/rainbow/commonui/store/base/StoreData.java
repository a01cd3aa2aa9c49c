/*
 * Result record passed from a store's fetch to its listeners: the action that caused it, the raw
 * value, an optional parser, and the parsed value, which starts null and is filled in later
 * through setParsedData.
 */
package com.alibaba.rainbow.commonui.store.base;

import com.alibaba.rainbow.commonui.action.core.BaseAction;

public class StoreData<T,K>{
    private T rawData;
    private K parsedData;
    private BaseAction action;
    private DataParser<K,T> consumer;

    public StoreData(BaseAction action, T data, DataParser<K,T> consumer) {
        this.action = action;
        this.rawData = data;
        this.consumer = consumer;
    }

    public BaseAction getAction() {
        return action;
    }


    public DataParser<K,T> getConsumer() {
        return consumer;
    }

    public K getParsedData() {
        return parsedData;
    }

    public T getRawData() {
        return rawData;
    }
    public void setParsedData(K parsedData) {
        this.parsedData = parsedData;
    }

    /**
     * Leaves out the parser and the parsed value.
     */
    @Override
    public String toString() {
        return "StoreData{" +
                "action='" + action + '\'' +
                ", data=" + rawData +
                '}';
    }
}
