/*
 * Handles connectivity broadcasts. Each one records online or offline in AppStateManager,
 * refreshes the map location when online, and then calls onStateChange on every listener in
 * ListenerRegistry. The state is set first, so both the listeners and the EventBus subscribers see
 * the new value. reportRegEvent sends a user event named reg with the current location to a remote
 * API on the IO thread and ignores the response.
 */
package com.alibaba.android.luffy.biz.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.map.LocationCallback2;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.UserEventTriggerApi;
import com.alibaba.android.rainbow_data_remote.model.UserEventTriggerVO;
import com.alibaba.android.rainbow_infrastructure.ListenerRegistry;
import com.alibaba.android.rainbow_infrastructure.listener.RainbowListener;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * The result of the location refresh is ignored.
     */
    private LocationCallback2 refreshCallback = new LocationCallback2() {
        @Override
        public void onCompleted(boolean success, int errorCode, String errorInfo, int locationType) {
        }
    };

    private void reportRegEvent(final Context context) {
        Observable.fromCallable(new Callable<UserEventTriggerVO>() {
            @Override
            public UserEventTriggerVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("eventName", "reg");
                // Joined below as "lon,lat"; for example, 120.1 and 30.2 become "120.1,30.2".
                double lon = AMapManager.getInstance(context.getApplicationContext()).getLongitude();
                double lat = AMapManager.getInstance(context.getApplicationContext()).getLatitude();

                JSONObject locInfo = new JSONObject();
                locInfo.put("loc", lon + "," + lat);
                locInfo.put("aoiId", AMapManager.getInstance(context.getApplicationContext()).getAoiID());
                locInfo.put("locName", AMapManager.getInstance(context.getApplicationContext()).getLocationName());
                // The location info travels as a JSON string in the extInfo parameter.
                params.put("extInfo", locInfo.toString());
                UserEventTriggerApi api = new UserEventTriggerApi();
                return (UserEventTriggerVO) ApiRequestProxy.acquireVO(api, params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserEventTriggerVO>() {
                    @Override
                    public void call(UserEventTriggerVO vo) {

                    }
                });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent may be null; only its action is logged, and the steps below depend only on
        // network availability.
        LogUtils.i("ConnectionChangeReceiver", "onReceive " + (intent == null ? "null" : intent.getAction()));
        // Availability is read again on each broadcast, so a repeated broadcast with an unchanged
        // state still posts an event and notifies the listeners.
        if (NetworkUtils.isNetworkAvailable(context)) {
            AppStateManager.getInstance().setAppRuningState(AppRuningState.ON_LINE);
            //联网状态刷新位置
            AMapManager.getInstance(context.getApplicationContext()).refreshLocation(refreshCallback);
        } else {
            AppStateManager.getInstance().setAppRuningState(AppRuningState.OFF_LINE);
        }

        List<RainbowListener> listeners = ListenerRegistry.getInstance().getListeners();
        // With no listener list there is no one to notify; the state and location have already
        // been updated.
        if (listeners == null) {
            return;
        }
        // Listeners are called in registry order, on the thread that runs onReceive.
        for (int i = 0; i < listeners.size(); i++) {
            RainbowListener listener = listeners.get(i);
            listener.onStateChange();
        }
    }
}
