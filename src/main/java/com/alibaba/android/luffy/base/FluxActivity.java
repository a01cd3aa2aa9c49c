/*
 * Connects an activity to the flux stores. onCreate takes the list from getStores and binds each
 * store to a listener that forwards results to onActionDone. It also registers the activity and
 * the list with the shared Dispatcher, and onDestroy unregisters the same list.
 */
package com.alibaba.android.luffy.base;

import android.os.Bundle;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.dispatch.Dispatcher;
import com.alibaba.rainbow.commonui.store.base.StoreBindings;
import com.alibaba.rainbow.commonui.store.base.StoreOwner;
import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.flux.livedata.OnDataChangeListener;

import java.util.List;

public abstract class FluxActivity extends TopBarActivity implements StoreOwner {
    protected Dispatcher dispatcher;
    private List<Store> stores;

    /**
     * Changes with no data or no action are dropped, so onActionDone never gets a null action from
     * this path.
     */
    private OnDataChangeListener dataChangeListener = (store, data) -> {
        if (data == null) {
            return;
        }
        BaseAction action = data.getAction();
        if (action != null) {
            LogUtils.i("flux", "mOnDataChangeListener");
            onActionDone(action, data.getParsedData(), store);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is kept so onDestroy unregisters exactly the stores registered here. getStores
        // runs after super.onCreate.
        initStores(stores = getStores(), dataChangeListener);
        dispatcher = Dispatcher.getInstance();
        dispatcher.register(this, stores);
    }

    @Override
    public void initStores(List<Store> stores, OnDataChangeListener listener) {
        StoreBindings.initStores(this, stores, listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispatcher.unRegister(this, stores);
    }

}
