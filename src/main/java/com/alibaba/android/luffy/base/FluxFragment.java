/*
 * Fragment version of FluxActivity. onCreate binds the stores from getStores to a listener that
 * forwards each result with a non-null action to onActionDone, and registers them with the
 * Dispatcher; onDestroy unregisters the same list. Unlike FluxActivity, it does not implement
 * initStores itself and does not log.
 */
package com.alibaba.android.luffy.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.dispatch.Dispatcher;
import com.alibaba.rainbow.commonui.store.base.StoreOwner;
import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.flux.livedata.OnDataChangeListener;

import java.util.List;

public abstract class FluxFragment extends BaseFragment implements StoreOwner {
    protected Dispatcher dispatcher;
    private List<Store> stores;
    private OnDataChangeListener dataChangeListener = (store, data) -> {
        if (data == null) {
            return;
        }
        BaseAction action = data.getAction();
        if (action != null) {
            onActionDone(action, data.getParsedData(), store);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStores(stores = getStores(), dataChangeListener);
        dispatcher = Dispatcher.getInstance();
        dispatcher.register(this, stores);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dispatcher is assigned in onCreate, so this relies on onCreate having run.
        dispatcher.unRegister(this, stores);
    }
}
