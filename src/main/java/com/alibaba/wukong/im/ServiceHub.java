/*
 * Central lookup for IM components. Six caches and remote helpers are built lazily behind
 * synchronized getters on a single instance, and a class-keyed map holds public service
 * singletons. ImContext.init calls init, which fills that map; before then getService returns null
 * for every class.
 */
package com.alibaba.wukong.im;

import android.content.Context;

import com.alibaba.wukong.auth.AuthService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/***
 * Service Hub holder
 */
public class ServiceHub {

    private static ServiceHub instance;

    private ConversationCache conversationStore;
    private UserCache userCache;
    private MessageCache messageCache;
    private MessageRpc messageRpc;
    private ConversationApi conversationApi;
    private UserRemote userRemote;
    private Context mContext;

    /**
     * Static and keyed by service interface, so lookups read it without locking.
     */
    private static final ConcurrentMap<Class<?>, Object> serviceMap = new ConcurrentHashMap<Class<?>, Object>();

    private ServiceHub() {

    }

    public static synchronized ServiceHub getInstance() {
        if (instance == null) {
            instance = new ServiceHub();
        }

        return instance;
    }

    public synchronized ConversationCache getConversationStore() {
        if (conversationStore == null) {
            conversationStore = new ConversationCache();
        }
        return conversationStore;
    }

    public synchronized UserCache getUserCache() {
        if (userCache == null) {
            userCache = new UserCache();
        }
        return userCache;
    }

    public synchronized MessageCache getMessageCache() {
        if (messageCache == null) {
            messageCache = new MessageCache();
        }
        return messageCache;
    }

    public synchronized MessageRpc getMessageRpc() {
        if (messageRpc == null) {
            messageRpc = new MessageRpc();
        }
        return messageRpc;
    }

    public synchronized ConversationApi getConversationApi() {
        if (conversationApi == null) {
            conversationApi = new ConversationApi();
        }
        return conversationApi;
    }

    public synchronized UserRemote getUserRemote() {
        if (userRemote == null) {
            userRemote = new UserRemote();
        }
        return userRemote;
    }

    /**
     * Unchecked cast that returns the singleton registered under clazz, or null when nothing is
     * registered for it.
     */
    public <T> T getService(Class<T> clazz) {
        Object serviceImpl = serviceMap.get(clazz);
        if (serviceImpl == null) {
            return null;
        } else {
            return (T) serviceImpl;
        }
    }

    /**
     * Package-private. Calling it again overwrites the same five keys with each type's
     * getInstance() result and replaces the stored context.
     */
    synchronized void init(Context context) {

        mContext = context;
        serviceMap.put(AuthService.class, AuthService.getInstance());
        serviceMap.put(ConversationService.class, ConversationServiceImpl.getInstance());
        serviceMap.put(MessageBuilder.class, MessageBuilderImpl.getInstance());
        serviceMap.put(MessageService.class, MessageServiceImpl.getInstance());
        serviceMap.put(UserService.class, UserServiceImpl.getInstance());
    }

}
