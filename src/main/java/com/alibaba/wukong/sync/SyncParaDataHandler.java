/*
 * Base of handlers for "para" sync data. The constructor builds a type filter from one object type
 * and its model class, then registers the handler with ParaSyncTask. Subclasses then receive
 * decoded lists through onReceived together with the ack of the batch.
 */
package com.alibaba.wukong.sync;

import com.alibaba.wukong.auth.ParaSyncTask;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A handler of "para" sync data; it registers itself with ParaSyncTask for its types.
 */
public abstract class SyncParaDataHandler<T> {

    /**
     * This field starts false, and subclasses may set it.
     */
    protected boolean packaged = false;
    protected SyncDataHandler.TypeFilter typeFilter;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public SyncParaDataHandler(int objectType, Class<T> clazz) {
        this.typeFilter = new SyncDataHandler.TypeFilter(objectType, clazz);
        // Registration happens inside the base constructor. ParaSyncTask therefore holds the
        // handler before any subclass constructor body or field initializer has run.
        ParaSyncTask.registerHandler((SyncParaDataHandler) this);
    }

    /**
     * The model type comes straight from the filter built in the constructor.
     */
    public final Type getModelType(int type) {
        return typeFilter.getModelType(type);
    }

    public final SyncDataHandler.TypeFilter getTypeFilter() {
        return typeFilter;
    }

    public final boolean isPackaged() {
        return packaged;
    }

    public abstract void onReceived(List<T> vals, SyncAck syncAck);
}
