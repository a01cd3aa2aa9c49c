/*
 * Store that delivers fired StoreData through a MutableLiveData, so each item reaches the observer
 * on the main thread, and only while a bound lifecycle owner is active. The observer parses the
 * data, using the item's own consumer or else onDataChanged, stores the result on the item, and
 * forwards it to the single registered OnDataChangeListener. fire may be called from any thread.
 * register chooses lifecycle-bound or permanent observation depending on its argument.
 */
package com.alibaba.rainbow.commonui.flux.livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.store.base.StoreData;

import java.lang.reflect.Method;

public abstract class LiveDataStore extends Store {
    private OnDataChangeListener dataChangeListener;
    private final String tag = "LiveDataStore";
    /**
     * Exceptions from parsing or from the listener are caught and logged, so one bad item does not
     * stop later deliveries.
     */
    private Observer<StoreData> observer = data -> {
        if (data == null) {
            return;
        }
        try {
            // A consumer attached to the data takes precedence. onDataChanged is the store's
            // fallback parser.
            Object result = data.getConsumer() == null ? onDataChanged(data) : data.getConsumer().parseData(data.getRawData());
            data.setParsedData(result);
            if (dataChangeListener != null) {
                LogUtils.i("flux", "Observer onDataChanged " + data.getAction());
                dataChangeListener.onDataChanged(LiveDataStore.this, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.e(tag, "Observer exception : " + e.toString());
        }
    };

    private MutableLiveData<StoreData> liveData = new MutableLiveData<>();
    private LifecycleOwner boundOwner;

    public LiveDataStore(){

    }

    /**
     * Reaches the private setter d by reflection. Any failure is printed and leaves the listener
     * unset. A null store or listener is ignored.
     */
    public static void bindListener(LiveDataStore store, OnDataChangeListener listener) {
        if (store != null && listener != null) {
            try {
                Method method = LiveDataStore.class.getDeclaredMethod("d", OnDataChangeListener.class);
                method.invoke(store, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unused")
    private void d(OnDataChangeListener listener) {
        LogUtils.i("flux", "setOnDataChangeListener");
        this.dataChangeListener = listener;
    }

    @Override
    public void fire(StoreData data) {
        LogUtils.i("flux", "fire " + data);
        // postValue hands the value to the main thread. If several posts arrive before that runs,
        // only the last one is delivered.
        liveData.postValue(data);
    }

    @Override
    public synchronized void register(Object lifecycleOwner) {
        if (observer == null) {
            throw new IllegalArgumentException("Observer is NULL when LiveDataStore register");
        }
        if (lifecycleOwner instanceof LifecycleOwner) {
            // On a change of owner, the observer is detached first, because LiveData rejects the
            // same observer under a different lifecycle owner.
            if (lifecycleOwner != boundOwner) {
                liveData.removeObserver(observer);
                boundOwner = (LifecycleOwner) lifecycleOwner;
            }
            liveData.observe((LifecycleOwner) lifecycleOwner, observer);
        } else {
            // Any other argument, including null, observes forever, and that observation must be
            // removed through unRegister.
            liveData.observeForever(observer);
        }
    }

    @Override
    public synchronized void unRegister(Object lifecycleOwner) {
        // Lifecycle-bound observation is removed by LiveData itself when the owner is destroyed,
        // so only the permanent observation is removed here.
        if (!(lifecycleOwner instanceof LifecycleOwner)) {
            liveData.removeObserver(observer);
        }
    }
}
