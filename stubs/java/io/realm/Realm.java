// Stand-in for Realm Java's io.realm.Realm: Realm's native core does not load on the JVM, so this
// keeps the objects in memory, one store per Realm file name, and answers queries from them.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * There is no thread check here, so a Realm may be used from any thread, whereas Realm throws
 * IllegalStateException on access from a thread other than the one that opened it.
 */
public class Realm implements Closeable {

    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private boolean inTransaction;

    private Realm(Store store) {
        this.store = store;
    }

    /** Nothing native to load here. */
    public static void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return getInstance(configuration);
    }

    /**
     * Each call returns a new instance over the shared in-memory store, with no file on disk and
     * no schema-version check; Realm keeps one reference-counted instance per thread and
     * configuration.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Store store = STORES.get(configuration.getRealmFileName());
        if (store == null) {
            store = new Store();
            STORES.put(configuration.getRealmFileName(), store);
        }
        return new Realm(store);
    }

    /**
     * The store is dropped even while instances of it are open; Realm throws IllegalStateException
     * if any instance of the file is still open.
     */
    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        return STORES.remove(configuration.getRealmFileName()) != null;
    }

    /** The schema is the classes themselves, so a store that exists needs no migration. */
    public static synchronized void migrateRealm(RealmConfiguration configuration, RealmMigration migration)
            throws FileNotFoundException {
        if (!STORES.containsKey(configuration.getRealmFileName())) {
            throw new FileNotFoundException("Cannot migrate a Realm file which doesn't exist: "
                    + configuration.getRealmFileName());
        }
    }

    /**
     * A second begin on the same thread is accepted by the reentrant lock; Realm throws
     * IllegalStateException when the instance is already in a write transaction.
     */
    public void beginTransaction() {
        store.lock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changes cannot be committed without a write transaction");
        }
        inTransaction = false;
        store.lock.unlock();
    }

    /**
     * The instance stays usable after close here; Realm throws IllegalStateException on any later
     * use of a closed instance.
     */
    @Override
    public void close() {
        if (inTransaction) {
            inTransaction = false;
            store.lock.unlock();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(store.put(object, false));
        }
        return managed;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store.put(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(store.put(object, true));
        }
        return managed;
    }

    /** A detached copy: changing it changes nothing stored. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Unmanaged objects are copied too here; Realm throws IllegalArgumentException for an
        // object that is not managed.
        return Store.copy(object, null);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(Store.copy(object, null));
        }
        return copies;
    }

    public void deleteAll() {
        store.checkInTransaction();
        synchronized (store) {
            for (List<RealmObject> table : store.tables.values()) {
                for (RealmObject object : table) {
                    object.store = null;
                }
            }
            store.tables.clear();
        }
    }

    /** The objects of one Realm file: per class, in the order they were added. */
    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

        void checkInTransaction() {
            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException(
                        "Cannot modify managed objects outside of a write transaction.");
            }
        }

        synchronized List<RealmObject> snapshot(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
        }

        @SuppressWarnings("unchecked")
        <E extends RealmObject> E put(E object, boolean update) {
            checkInTransaction();
            if (object.store == this) {
                return object;
            }
            Class<?> clazz = object.getClass();
            Field primaryKey = primaryKey(clazz);
            if (update && primaryKey == null) {
                throw new IllegalArgumentException(
                        "A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
            }
            synchronized (this) {
                List<RealmObject> table = tables.get(clazz);
                if (table == null) {
                    table = new ArrayList<>();
                    tables.put(clazz, table);
                }
                if (primaryKey != null) {
                    Object key = get(primaryKey, object);
                    for (RealmObject stored : table) {
                        if (equal(get(primaryKey, stored), key)) {
                            if (!update) {
                                // Realm throws RealmPrimaryKeyConstraintException for a duplicate
                                // key; this stub throws IllegalArgumentException.
                                throw new IllegalArgumentException("Primary key value already exists: " + key);
                            }
                            copyFields(object, stored, this);
                            return (E) stored;
                        }
                    }
                }
                E stored = copy(object, this);
                stored.store = this;
                table.add(stored);
                return stored;
            }
        }

        synchronized void remove(RealmObject object) {
            List<RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                table.remove(object);
            }
            object.store = null;
        }

        /** A copy of the object; its linked objects are stored in target, or copied too when target is null. */
        @SuppressWarnings("unchecked")
        static <E extends RealmObject> E copy(E object, Store target) {
            try {
                Constructor<?> constructor = object.getClass().getDeclaredConstructor();
                constructor.setAccessible(true);
                E copy = (E) constructor.newInstance();
                copyFields(object, copy, target);
                return copy;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot copy " + object.getClass(), e);
            }
        }

        private static void copyFields(RealmObject from, RealmObject to, Store target) {
            for (Field field : fields(from.getClass())) {
                Object value = get(field, from);
                if (value instanceof RealmObject) {
                    RealmObject linked = (RealmObject) value;
                    value = target == null ? copy(linked, null)
                            : target.put(linked, primaryKey(linked.getClass()) != null);
                } else if (value instanceof Date) {
                    value = new Date(((Date) value).getTime());
                }
                try {
                    field.set(to, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        /** The stored fields: neither static, transient nor @Ignore, from the class up to RealmObject. */
        static List<Field> fields(Class<?> clazz) {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(io.realm.annotations.Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        }

        static Field field(Class<?> clazz, String name) {
            for (Field field : fields(clazz)) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class " + clazz);
        }

        private static Field primaryKey(Class<?> clazz) {
            for (Field field : fields(clazz)) {
                if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    return field;
                }
            }
            return null;
        }

        static Object get(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Numbers compare by value, whatever their boxed type. */
        static boolean equal(Object a, Object b) {
            if (a instanceof Number && b instanceof Number) {
                return compare(a, b) == 0;
            }
            return a == null ? b == null : a.equals(b);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        static int compare(Object a, Object b) {
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            if (a instanceof Number && b instanceof Number) {
                if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                    return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
                }
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return ((Comparable) a).compareTo(b);
        }
    }
}
