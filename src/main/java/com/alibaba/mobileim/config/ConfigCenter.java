/*
 * Keeps a process-wide registry of listeners for named config files, grouped by user key, and
 * delivers ConfigEvent objects to them by reflection. register files a listener under its user key
 * and config name, using "global" when the user key is empty, and caches the listener class's
 * onConfigChange(ConfigEvent) method by class name. unregister removes a listener from one config
 * name, or from every config name of that user key. post is called by ConfigManager after a file
 * is saved. It finds that file's listeners under the given user key and then under "global", and
 * invokes the cached method on each one.
 */
package com.alibaba.mobileim.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置信息订阅中心
 */
public class ConfigCenter {

    /**
     * Looked up with getDeclaredMethod, so the subscriber's own class must declare a method with
     * this name taking exactly one ConfigEvent; an inherited one is not found.
     */
    private static final String CONFIG_CHANGE_METHOD = "onConfigChange";
    /**
     * Bucket used when no user key is given; post always delivers to this bucket as well, so
     * listeners here hear about changes for every user key.
     */
    private static final String GLOBAL = "global";

    private static final String TAG = "ConfigCenter";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ConfigCenter instance;
    //key为某个用户的userKey，value为该用户订阅的ConfigSubscriber集合
    private Map<String, UserConfigSubscriber> configSubscriberMap = new ConcurrentHashMap<>();
    /**
     * Keyed by the subscriber's fully qualified class name, so one reflective lookup serves every
     * instance of that class; filled by register and read by postImpl.
     */
    private final Map<String, Method> subscribeMethodCache = new ConcurrentHashMap<>();

    public static ConfigCenter getInstance() {
        if (instance == null) {
            synchronized (ConfigCenter.class) {
                if (instance == null) {
                    instance = new ConfigCenter();
                }
            }
        }
        return instance;
    }

    private ConfigCenter() {}

    /**
     * Returns without registering when configName is empty. The synchronized block creates any
     * missing per-user and per-config containers and puts the user container back into the map, so
     * concurrent registrations don't lose each other's entries. The same listener registered twice
     * for one config name is added twice, because ConfigSubscriber.register does not check for
     * duplicates, and it is then called twice per event.
     */
    public void register(IConfigSubscriber subscriber, String configName, String userKey) {
        if(TextUtils.isEmpty(configName)){
            return;
        }
        if(TextUtils.isEmpty(userKey)){
            userKey=GLOBAL;
        }
        Class<?> subscriberClass = subscriber.getClass();
        synchronized (this) {
            UserConfigSubscriber userSubscriber = configSubscriberMap.get(userKey);
            if (userSubscriber == null) {
                userSubscriber=new UserConfigSubscriber(userKey);
            }
            ConfigSubscriber configSubscriber = userSubscriber.findConfigWithConfigName(configName);
            if (configSubscriber == null) {
                configSubscriber = new ConfigSubscriber(configName);
            }
            configSubscriber.register(subscriber);
            userSubscriber.subscribe(configSubscriber);
            configSubscriberMap.put(userKey, userSubscriber);
        }
        // Only the first registration of a class does the reflective lookup; later ones reuse the
        // cached Method.
        Method method = subscribeMethodCache.get(subscriberClass.getName());
        if (method == null) {
            try {
                method = subscriberClass.getDeclaredMethod(CONFIG_CHANGE_METHOD, ConfigEvent.class);
                if (null == method) {
                    if (IMChannel.DEBUG) {
                        throw new RuntimeException("必须增加一个名字为onConfigChange，参数为ConfigEvent的方法！");
                    }
                    WxLog.e(TAG,"register:",new RuntimeException("必须增加一个名字为onConfigChange，参数为ConfigEvent的方法！"));
                }
                // Lets postImpl invoke onConfigChange even when it is private or package-private.
                method.setAccessible(true);
                subscribeMethodCache.put(subscriberClass.getName(), method);
            } catch (Throwable t) {
                WxLog.e(TAG,"register:",t);
            }
        }
    }

    public void register(IConfigSubscriber subscriber, String configName) {
        register(subscriber,configName,GLOBAL);
    }

    public void unregister(@NonNull IConfigSubscriber subscriber, @Nullable String configName) {
        unregister(subscriber,configName,GLOBAL);
    }

    /**
     * An empty configName removes the listener from every config of this user key. Containers left
     * empty are kept in the map.
     */
    public void unregister(@NonNull IConfigSubscriber subscriber, @Nullable String configName,
                           @Nullable String userKey) {
        synchronized (this) {
            if(TextUtils.isEmpty(userKey)){
                userKey=GLOBAL;
            }
            UserConfigSubscriber userSubscriber = configSubscriberMap.get(userKey);
            if (userSubscriber == null) {
                return;
            }
            if (TextUtils.isEmpty(configName)) {
                List<ConfigSubscriber> list = userSubscriber.getConfigSubscriber();
                if (list != null) {
                    // Iterates a snapshot so the loop does not depend on the backing list staying
                    // unchanged while listeners are removed.
                    ArrayList<ConfigSubscriber> subscriberList = new ArrayList<>(list);
                    for (ConfigSubscriber configSubscriber : subscriberList) {
                        configSubscriber.unRegister(subscriber);
                    }
                }
            }else{
                ConfigSubscriber configSubscriber = userSubscriber.findConfigWithConfigName(configName);
                if (configSubscriber != null) {
                    configSubscriber.unRegister(subscriber);
                }
            }
        }
    }

    /**
     * Drops events with an empty file name. Example: saving wx_android for user key u1 notifies
     * the wx_android listeners under u1 first, then those under "global".
     */
    void post(ConfigEvent event,String userKey) {
        String configFileName = event.configFileName;
        if(TextUtils.isEmpty(configFileName)){
            return;
        }
        postImpl(configSubscriberMap.get(userKey),event,configFileName);
        postImpl(configSubscriberMap.get(GLOBAL),event,configFileName);
    }

    private void postImpl(UserConfigSubscriber userSubscriber,ConfigEvent event,String configFileName){
        if (userSubscriber == null) {
            return;
        }
        ConfigSubscriber configSubscriber = userSubscriber.findConfigWithConfigName(configFileName);
        if (configSubscriber == null) {
            return;
        }
        // Copies the listeners so registrations or removals made inside a callback don't change
        // this delivery round.
        List<IConfigSubscriber> list = new ArrayList<>(configSubscriber.getSubscribers());
        for (int i = 0; i < list.size(); i++) {
            Object configObject = list.get(i);
            // A listener whose class has no cached method is skipped silently.
            Method method = subscribeMethodCache.get(configObject.getClass().getName());
            if (method != null) {
                try {
                    // An exception thrown by onConfigChange arrives wrapped in
                    // InvocationTargetException and is only printed, so delivery continues to the
                    // remaining listeners.
                    method.invoke(configObject, event);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
