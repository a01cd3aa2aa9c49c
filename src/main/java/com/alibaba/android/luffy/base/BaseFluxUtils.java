/*
 * Lets a non-screen object receive flux results. The constructor binds a listener to the given
 * EventStore and registers with it, and each change that carries an action goes to onFluxAction
 * with its parsed data. Callers must call onDestroy to unregister.
 */
package com.alibaba.android.luffy.base;

import androidx.annotation.NonNull;

import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.base.StoreData;
import com.alibaba.rainbow.commonui.store.flux.EventStore;
import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.flux.livedata.OnDataChangeListener;

public abstract class BaseFluxUtils {

    private EventStore store;
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor binds it.
     */
    private OnDataChangeListener listener = this::onStoreChanged;

    public BaseFluxUtils(@NonNull EventStore store) {
        // @NonNull is only an annotation, so a null store is rejected here with
        // IllegalArgumentException.
        if (store == null) {
            throw new IllegalArgumentException("BaseFluxUtils constructor params error : store is null");
        }
        this.store = store;
        EventStore.bindListener(store, listener);
        store.register(this);
    }

    private void onStoreChanged(Store store, StoreData data) {
        if (data == null) {
            return;
        }
        BaseAction action = data.getAction();
        if (action != null) {
            onFluxAction(action, data.getParsedData(), store);
        }
    }

    protected abstract void onFluxAction(BaseAction action, Object data, Store store);

    public void onDestroy() {
        store.unRegister(this);
    }
}
