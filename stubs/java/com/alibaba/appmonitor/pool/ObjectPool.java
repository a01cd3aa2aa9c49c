// Stand-in for the AppMonitor SDK's ObjectPool: poll makes a new object and fills it with the given
// arguments; offer cleans an object given back. Nothing is reused, so no object is shared.
package com.alibaba.appmonitor.pool;

public class ObjectPool {
    private static final ObjectPool INSTANCE = new ObjectPool();

    public static ObjectPool getInstance() {
        return INSTANCE;
    }

    public <T extends Poolable> T poll(Class<T> type, Object... args) {
        try {
            T object = type.getDeclaredConstructor().newInstance();
            object.fill(args);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + type.getName(), e);
        }
    }

    public void offer(Poolable object) {
        if (object != null) {
            object.clean();
        }
    }
}
