/*
 * Store that delivers results through its own private EventBus instance, so each store hears only
 * its own posts. fire posts a StoreDataEvent; onStoreData receives it on the main thread, parses
 * the raw data with the attached parser or else onDataChanged, stores the result in the StoreData
 * and hands it to the single listener set through bindListener. register must run before fire,
 * since posts made while unsubscribed find no subscriber.
 */
package com.alibaba.rainbow.commonui.store.flux;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.store.base.StoreData;
import com.alibaba.rainbow.commonui.flux.livedata.OnDataChangeListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提供一些公共的方法给需要用 EventBus 进行数据传递的 Store 。
 */
public abstract class EventStore extends Store {

    private EventBus eventBus;

    private WeakReference<Object> reference;
    private OnDataChangeListener listener;

    /**
     * Does nothing for null arguments; lookup or invocation failures are printed and leave the
     * previous listener in place.
     */
    public static void bindListener(EventStore store,OnDataChangeListener listener){
        if(store == null || listener == null)
            return;
        try {
            // 通过反射调用私有方法 d 设置监听
            Method m = EventStore.class.getDeclaredMethod("d", OnDataChangeListener.class);
            m.invoke(store,listener);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public EventStore(){
        eventBus = new EventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoreData(StoreDataEvent event){
        if(event == null || event.getStoreData() == null){
            return;
        }
        StoreData storeData = event.getStoreData();
        Object parsedData = null;
        if(storeData.getConsumer() == null){
            parsedData = onDataChanged(event.getStoreData());
        }else{
            parsedData = storeData.getConsumer().parseData(storeData.getRawData());
        }
        storeData.setParsedData(parsedData);

        if(listener != null){
            listener.onDataChanged(this,storeData);
            return;
        }
    }

    /**
     * Replaces any earlier listener, so each store has one at most.
     */
    private void d(OnDataChangeListener l){
        LogUtils.i("flux","setOnDataChangeListener");
        listener = l;
    }

    @Override
    public final <T>void fire(StoreData storeData) {
        if(storeData == null)
            return;
        eventBus.post(new StoreDataEvent(storeData));
    }

    @Override
    public synchronized  void register(Object object){

        if(!eventBus.isRegistered(this)){
            eventBus.register(this);
        }
        // Keeps only the latest owner, held weakly so the store does not keep it alive.
        reference = new WeakReference<>(object);
    }

    @Override
    public synchronized  void unRegister(Object object){

        // Once unsubscribed, onStoreData no longer runs, so later fire calls reach no listener.
        if(eventBus.isRegistered(this)){
            eventBus.unregister(this);
        }
        if(reference != null){
            reference.clear();
        }
    }
}
