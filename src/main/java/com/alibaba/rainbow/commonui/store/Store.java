/*
 * Base for stores that claim a fixed set of action names, handle matching actions, and publish
 * results through fire. The io helpers run a Callable on the RxJava io scheduler, wrap its result
 * with the action and an optional parser in a StoreData, and call fire on the Android main thread;
 * each subclass decides how fire delivers it.
 */
package com.alibaba.rainbow.commonui.store;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.base.DataParser;
import com.alibaba.rainbow.commonui.store.base.StoreData;

import java.util.concurrent.Callable;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class Store {

    private final String name = "Store";

    /*
     * 定义当前 Store 可以消息的 Actions
     */
    public abstract String[] getActions();

    /*
     * 真正处理业务的方法,在其中回调 fire()
     */
    public abstract void onAction(BaseAction action);

    public abstract void register(Object object);

    public abstract void unRegister(Object object);

    /**
     * 将处理好的数据进行分发
     */
    public abstract <T> void fire(StoreData storeData);

    public abstract Object onDataChanged(StoreData event);

    /**
     * True only on an exact, case-sensitive match with an entry of getActions; an empty name or a
     * null action list gives false.
     */
    public boolean dispatchable(String actionName) {

        if (TextUtils.isEmpty(actionName)) {
            return false;
        }
        String[] actions = getActions();

        if (actions == null || actionName.length() == 0) {
            return false;
        }
        for (int i = 0; i < actions.length; i++) {
            if (actionName.equals(actions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a parser the StoreData carries a null consumer, leaving conversion to the subclass.
     */
    public <T extends BaseVO> void io(BaseAction action, Callable<T> getSource) {
        fetchAndFire(action,getSource,null,0);
    }

    public <T extends BaseVO, K> void io(BaseAction action, Callable<T> getSource, DataParser<K,T> consumer) {
        fetchAndFire(action,getSource,consumer,0);
    }

    // 在 io 线程取数据，回到主线程后通过 fire() 分发
    private  <T, K> void fetchAndFire(final BaseAction action, Callable<T> getSource, final DataParser<K,T> consumer, int flag) {
        // Errors from the Callable are printed and fire is not called, so nothing is published on
        // failure.
        rx.Observable.fromCallable(getSource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> fire(new StoreData<T, K>(action, t, consumer)), e -> e.printStackTrace());
    }

}
