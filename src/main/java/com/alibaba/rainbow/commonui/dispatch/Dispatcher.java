/*
 * Process-wide router that delivers each named action to at most one registered Store, always on
 * the main thread. Owners register their stores, which are kept once each in a shared list;
 * dispatch runs at once when already on the main thread or else posts to a main-looper Handler,
 * and the list is scanned newest first so the most recently added store that accepts the action
 * name wins.
 */
package com.alibaba.rainbow.commonui.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Dispatcher {
    private final String name = "Dispatcher";
    private List<Store> stores;
    private Handler handler;

    private Dispatcher(){
        // Synchronized list because dispatchToStore reads it without the monitor that guards
        // register and unRegister.
        stores = Collections.synchronizedList(new ArrayList<Store>());
        handler = new Handler(Looper.getMainLooper());
    }

    private void dispatchToStore(BaseAction action){
        // Scanning from the end means that if stores A then B both accept "load", only B gets it;
        // the break stops delivery after the first match.
        for (int i = stores.size() - 1; i >= 0; i--){
            Store store = stores.get(i);
            if(store ==  null){
                continue;
            }
            if(store.dispatchable(action.getAction())){
                store.onAction(action);
                break;
            }
        }
    }

    private static Dispatcher instance = null;
    public static synchronized Dispatcher getInstance(){
        if(instance == null){
            instance = new Dispatcher();
        }
        return instance;
    }

    public void dispatch(final BaseAction action){
        if(action == null || TextUtils.isEmpty(action.getAction())){
            return;
        }
        if(isMainThread()){
            dispatchToStore(action);
        }else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchToStore(action);
                }
            });
        }

    }
    /**
     * 判断是否是运行在主线程
     */
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Each store is told about the owner even when it is already in the list, but is added only
     * once.
     */
    public synchronized void register(Object owner,List<Store> stores){
        if(stores == null || owner == null || stores.size() == 0){
            return;
        }
        for(int i = 0;i < stores.size(); i++){
            Store store = stores.get(i);
            if(store == null)
                continue;
            store.register(owner);
            if(!this.stores.contains(store)){
                this.stores.add(store);
            }
        }
    }

    public synchronized void unRegister(Object owner,List<Store> stores){
        if(stores == null || owner == null){
            return;
        }
        for(int i = 0;i < stores.size(); i++){
            Store store = stores.get(i);
            if(store == null)
            continue;
            store.unRegister(owner);
            if(this.stores.contains(store)){
                this.stores.remove(store);
            }
        }
    }
}
