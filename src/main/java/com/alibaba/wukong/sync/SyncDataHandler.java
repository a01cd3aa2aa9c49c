/*
 * Base class for consumers of one kind of sync data. Each handler carries a TypeFilter that maps
 * numeric object types to model types, and it registers itself with one of two registries while it
 * is being constructed, chosen by the filter's sync type. Data for the handler arrives through
 * onReceived together with a SyncAck that the subclass reports on.
 */
package com.alibaba.wukong.sync;

import com.alibaba.wukong.auth.SyncAManager;
import com.alibaba.wukong.auth.SyncHandlerRegistry;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SyncDataHandler<T> {

    // whether the received data is packaged or not
    protected boolean packaged = false;
    // the sync data model type info
    protected TypeFilter typeFilter;

    public SyncDataHandler(int objectType, Class<T> clazz) {
        this(new TypeFilter(objectType, clazz));
    }

    public SyncDataHandler(SyncType syncType, int objectType, Class<T> clazz) {
        this(new TypeFilter(syncType, objectType, clazz));
    }

    public SyncDataHandler(TypeFilter typeFilter) {
        if (typeFilter == null) {
            throw new NullPointerException("DataTypeFilter is null");
        }
        this.typeFilter = typeFilter;

        // Registration runs inside this constructor, before any subclass constructor body, so the
        // registry can hold the handler before its subclass fields are set. Only SYNC_A goes to
        // SyncAManager; every other value, null included, goes to SyncHandlerRegistry.
        if (SyncType.SYNC_A == this.typeFilter.syncType) {
            SyncAManager.registerHandler((SyncDataHandler) this);
        } else {
            SyncHandlerRegistry.registerHandler((SyncDataHandler) this);
        }
    }

    public final Type getModelType(int type) {
        return typeFilter.getModelType(type);
    }

    public final TypeFilter getTypeFilter() {
        return this.typeFilter;
    }

    public final boolean isPackaged() {
        return this.packaged;
    }

    // handle sync data
    public abstract void onReceived(List<T> vals, SyncAck syncAck);

    public static class TypeFilter {

        private Map<Integer, Type> modelTypes;
        /**
         * This defaults to SYNC when the filter is built without an explicit sync type.
         */
        private SyncType syncType = SyncType.SYNC;

        public TypeFilter() {
            this.modelTypes = new HashMap<Integer, Type>();
        }

        public TypeFilter(int objectType, Type type) {
            this();
            addType(objectType, type);
        }

        public TypeFilter(SyncType syncType, int objectType, Type type) {
            this();
            addType(objectType, type);
            this.syncType = syncType;
        }

        /**
         * A null model type is ignored, and adding an object type a second time overwrites the
         * earlier mapping.
         */
        public void addType(int type, Type modelType) {
            if (modelType != null) {
                this.modelTypes.put(type, modelType);
            }
        }

        public Type getModelType(int type) {
            return this.modelTypes.get(type);
        }

        public Collection<Integer> getObjectTypes() {
            return this.modelTypes.keySet();
        }

        public SyncType getSyncType() {
            return syncType;
        }
    }
}
