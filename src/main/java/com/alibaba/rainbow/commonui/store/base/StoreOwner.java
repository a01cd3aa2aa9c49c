/*
 * Contract for an object that exposes its stores, binds them to a change listener, and is told
 * when an action finishes, with its data and store.
 */
package com.alibaba.rainbow.commonui.store.base;

import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.flux.livedata.OnDataChangeListener;

import java.util.List;

public interface StoreOwner {
    void onActionDone(BaseAction action, Object data, Store store);

    void initStores(List<Store> stores, OnDataChangeListener listener);

    List<Store> getStores();
}
