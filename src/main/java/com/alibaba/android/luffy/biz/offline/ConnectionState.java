/*
 * Holds the app-wide online/offline flag as a lazily created singleton that starts ON_LINE.
 * Setting the state posts a ConnectionStateEvent on the default EventBus. The event carries no
 * data, so subscribers call getAppRuningState or isOnline to read the new value. Callers use
 * checkNetworkState to gate network work and can optionally show a centred weak-network toast on
 * the top activity.
 */
package com.alibaba.android.luffy.biz.offline;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class ConnectionState {

    private static ConnectionState instance;

    private AppRuningState appRuningState;

    public ConnectionState() {
        appRuningState = AppRuningState.ON_LINE;
    }

    public static ConnectionState getInstance() {
        if (instance == null) {
            instance = new ConnectionState();
        }
        return instance;
    }

    public AppRuningState getAppRuningState() {
        return appRuningState;
    }

    private boolean mInstanceIsWifi;

    public void setAppRuningState(AppRuningState appRuningState) {
        // Assignment and posting happen under the same lock, so concurrent setters post their
        // events in the order they wrote the state.
        synchronized (this) {
            this.appRuningState = appRuningState;
            EventBus.getDefault().post(new ConnectionStateEvent());
        }
    }

    /**
     * 判断用户是否使用wifi网络
     *
     * @return true -> using wifi
     */
    public boolean isCurrentNetworkWifi() {
        if (isOnline()) {//在线时
            // Wifi is probed only while online; when offline the method reports false and resets
            // the cached value.
            mInstanceIsWifi = NetworkUtils.isWifi(RBApplication.getInstance());//记录下此刻网络状态
            return mInstanceIsWifi;
        } else {//未在线
            mInstanceIsWifi = false;
            return mInstanceIsWifi;
        }
    }

    public boolean isOnline() {
        return appRuningState == AppRuningState.ON_LINE;
    }

    /**
     * 判断当前是否离线，离线时可弹出弱网提示
     *
     * @param hasToast 离线时是否弹出提示
     * @return true -> 离线
     */
    public boolean checkNetworkState(boolean hasToast) {
        if (!getInstance().isOnline()) {
            if (hasToast) {
                // If no activity is on top, the toast is skipped, but the method still reports
                // offline.
                Context context = ActivityStack.getInstance().getTopActivity();
                if (context != null) {
                    Toast toast = Toast.makeText(context, context.getString(R.string.weak_network_hint), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            return true;
        } else {
            return false;
        }
    }


}
