/*
 * Reacts to connectivity broadcasts by updating the shared ConnectionState. When the network is
 * available it marks the app online and asks the location manager to refresh the current position;
 * otherwise it marks the app offline. ConnectionState itself publishes each change on the default
 * EventBus. A private helper can report a "reg" user event carrying the cached longitude/latitude,
 * AOI id and location name, running the request on an IO thread and discarding the response.
 */
package com.alibaba.android.luffy.biz.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.geography.RequestLocationCallback;
import com.alibaba.android.geography.tools.AMapManager;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.UserEventTriggerApi;
import com.alibaba.android.rainbow_data_remote.model.UserEventTriggerVO;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Passed to refreshLocation; its empty body ignores both the success flag and the code.
     */
    private RequestLocationCallback mLocationCB = new RequestLocationCallback() {
        @Override
        public void onCompleted(boolean success, int code) {
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent may be null, so its action is read only after a null check.
        LogUtils.i("ConnectionChangeReceiver", "onReceive " + (intent == null ? "null" : intent.getAction()));

        // Availability is queried from the context on every broadcast rather than read from the
        // intent, so any received broadcast re-evaluates the state.
        if (NetworkUtils.isNetworkAvailable(context)) {
            ConnectionState.getInstance().setAppRuningState(AppRuningState.ON_LINE);
            AMapManager.getInstance(context.getApplicationContext()).refreshLocation(mLocationCB);
        } else {
            ConnectionState.getInstance().setAppRuningState(AppRuningState.OFF_LINE);
        }
    }

    private void sendUserEventTrigger(final Context context) {
        Observable.fromCallable(new Callable<UserEventTriggerVO>() {
            @Override
            public UserEventTriggerVO call() throws Exception {
                Map<String, String> param = new HashMap();
                param.put("eventName", "reg");

                StringBuilder sb = new StringBuilder();
                // Location is sent as "longitude,latitude", for example "120.1,30.2".
                sb.append(AMapManager.getInstance(context.getApplicationContext()).getLongitude()).append(",")
                        .append(AMapManager.getInstance(context.getApplicationContext()).getLatitude());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("loc", sb.toString());
                jsonObject.put("aoiId", AMapManager.getInstance(context.getApplicationContext()).getAoiID());
                jsonObject.put("locName", AMapManager.getInstance(context.getApplicationContext()).getLocationName());
                param.put("extInfo", jsonObject.toString());
                return (UserEventTriggerVO) ApiRequestProxy.acquireVO(new UserEventTriggerApi(), param, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserEventTriggerVO>() {
                    @Override
                    public void call(UserEventTriggerVO userEventTriggerVO) {
                    }
                });


    }
}
