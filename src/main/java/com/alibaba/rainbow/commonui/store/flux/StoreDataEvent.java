/*
 * Envelope type that EventBus routes by class, carrying one StoreData from EventStore.fire to
 * onStoreData.
 */
package com.alibaba.rainbow.commonui.store.flux;

import com.alibaba.rainbow.commonui.store.base.StoreData;

public class StoreDataEvent {

    public StoreDataEvent(StoreData<?, ?> storeData) {
        this.storeData = storeData;
    }

    public StoreData<?, ?> getStoreData() {
        return storeData;
    }

    private StoreData<?,?> storeData;

}
