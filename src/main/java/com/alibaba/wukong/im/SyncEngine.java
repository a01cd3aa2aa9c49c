package com.alibaba.wukong.im;

import android.text.TextUtils;
import android.util.Log;

import com.selrovel.idl.client.ServiceFactory;

import java.util.concurrent.Executor;

public class SyncEngine {

    /**
     * Launch sync engine with given UserKey, the db name will be the md5 hash of this UserKey with ".db" suffix.
     *
     * @param userKey the user key.
     */
    public static void launch(String userKey) {
        Log.v("SyncEngine", "start " + userKey);
        // The user key is set before the check below. An empty key therefore stops the executor
        // and clears the db name, and then throws.
        SyncManager.getInstance().init();
        SyncManager.getInstance().setUserKey(userKey);
        if (TextUtils.isEmpty(userKey)) {
            throw new NullPointerException("SyncEngine launch error, invalid key.");
        }
        // The executor starts only after a non-empty key has been accepted.
        SyncTaskExecutor.getInstance().start();
    }

    /**
     * Register a callback for the path built from the service class and the operation.
     *
     * @param serviceClass The service class.
     * @param operation    The operation name.
     * @param callback     callback to process result
     */
    public static void register(Class<?> serviceClass, String operation, ResultCallback<?> callback) {
        // The path is null when serviceClass is null, operation is empty, or the class has no
        // simple name.
        String path = CodecUtils.buildServicePath(serviceClass, operation);
        SyncTaskExecutor.getInstance().registerCallback(path, (ResultCallback) callback);
    }

    /**
     * get the implementation of the interface
     *
     * @param serviceInterface interface defined by idl
     * @param <T>              service type
     * @return the implementation
     */
    public static <T> T get(Class<T> serviceInterface) {
        return ServiceFactory.get(serviceInterface);
    }

    /**
     * Stop the sync engine and clear the user key.
     */
    public static void stop() {
        Log.v("SyncEngine", "stop");
        // setUserKey(null) also stops the executor and clears the db name.
        SyncManager.getInstance().setUserKey(null);
        SyncTaskExecutor.getInstance().stop();
    }

    /**
     * 设置一个自定义的线程池
     *
     * @param executor executor
     */
    public static void setExecutor(Executor executor) {
        // A null executor is ignored.
        SyncManager.getInstance().setExecutor(executor);
    }
}
