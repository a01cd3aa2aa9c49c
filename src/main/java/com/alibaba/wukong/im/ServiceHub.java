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
    private UserCache receiptStore;
    private MessageCache memberStore;
    private MessageRpc groupStore;
    private ConversationApi messageStore;
    private UserRemote draftStore;
    private Context mContext;

    /**
     * Static and concurrent, so getService reads it without taking the hub's lock. Entries appear
     * only after init.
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

    /**
     * Each store getter is synchronized and builds its object on the first call, then returns the
     * same one.
     */
    public synchronized ConversationCache getConversationStore() {
        if (conversationStore == null) {
            conversationStore = new ConversationCache();
        }
        return conversationStore;
    }

    public synchronized UserCache getReceiptStore() {
        if (receiptStore == null) {
            receiptStore = new UserCache();
        }
        return receiptStore;
    }

    public synchronized MessageCache getMemberStore() {
        if (memberStore == null) {
            memberStore = new MessageCache();
        }
        return memberStore;
    }

    public synchronized MessageRpc getGroupStore() {
        if (groupStore == null) {
            groupStore = new MessageRpc();
        }
        return groupStore;
    }

    public synchronized ConversationApi getMessageStore() {
        if (messageStore == null) {
            messageStore = new ConversationApi();
        }
        return messageStore;
    }

    public synchronized UserRemote getDraftStore() {
        if (draftStore == null) {
            draftStore = new UserRemote();
        }
        return draftStore;
    }

    /**
     * Returns null for a class that init has not registered. The cast is unchecked; it holds
     * because init pairs each key with an implementation of that type.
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
     * Called from ImContext.init. Calling it again overwrites each entry with whatever getInstance
     * returns then.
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
