/*
 * Callback that LiveDataStore calls with itself and each delivered item, after the item's parsed
 * data has been set.
 */
package com.alibaba.rainbow.commonui.flux.livedata;

import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.store.base.StoreData;

public interface OnDataChangeListener {

    void onDataChanged(Store store, StoreData storeData);
}
