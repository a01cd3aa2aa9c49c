/*
 * Attaches one change listener to each store in a list, choosing the binding by store kind:
 * LiveDataStore and EventStore use their own bindListener, and any other Store is left unbound. A
 * null list or listener does nothing, null entries are skipped, and the owner argument is not
 * read.
 */
package com.alibaba.rainbow.commonui.store.base;

import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.store.flux.EventStore;
import com.alibaba.rainbow.commonui.flux.livedata.LiveDataStore;
import com.alibaba.rainbow.commonui.flux.livedata.OnDataChangeListener;

import java.util.List;

public final class StoreBindings {

    public static void initStores(StoreOwner activity, List stores, OnDataChangeListener onDataChangeListener) {
        if(stores == null || onDataChangeListener == null){
            return;
        }
        for(int i = 0; i < stores.size(); i++){
            Store store = (Store) stores.get(i);
            if(store != null){
                if(store instanceof LiveDataStore){
                    LiveDataStore.bindListener((LiveDataStore) store, onDataChangeListener);
                }else if(store instanceof EventStore){
                    EventStore.bindListener((EventStore) store, onDataChangeListener);
                }
            }
        }
    }
}
