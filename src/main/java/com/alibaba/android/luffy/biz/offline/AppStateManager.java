/*
 * Holds the app's online or offline state in one lazily created shared instance, which starts as
 * ON_LINE. setAppRuningState stores the new state and posts an empty AppRunningStateEvent on the
 * default EventBus. Because the event carries no data, subscribers read the state back through
 * isOnline or getAppRuningState. checkNetworkState and isCurrentNetworkWifi both take online
 * status from this stored state.
 */
package com.alibaba.android.luffy.biz.offline;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class AppStateManager {

    private static AppStateManager instance;

    private boolean wifiNetwork;

    private AppRuningState appRunningState;

    public AppStateManager() {
        appRunningState = AppRuningState.ON_LINE;
    }

    public static AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }

        return instance;
    }

    /**
     * Returns true when the stored state is offline and false when online. The toast is shown only
     * if asked for and only if a top activity exists.
     */
    public boolean checkNetworkState(boolean showHint) {
        if (!AppStateManager.getInstance().isOnline()) {
            if (showHint) {
                Context context = ActivityStack.getInstance().getTopActivity();
                if (context != null) {
                    ToastUtils.show(context.getApplicationContext(),
                            R.string.weak_network_hint, Toast.LENGTH_SHORT);
                }
            }
            return true;
        }
        return false;
    }

    public AppRuningState getAppRuningState() {
        return appRunningState;
    }

    /**
     * 检查当前是否是 WiFi 网络
     */
    public boolean isCurrentNetworkWifi() {
        if (isOnline()) {
            // The network type is probed only while the stored state is online; the answer is also
            // kept in wifiNetwork.
            wifiNetwork = NetworkUtils.isWifi(RBApplication.getInstance());
        } else {
            wifiNetwork = false;
        }

        return wifiNetwork;
    }

    public boolean isOnline() {
        return appRunningState == AppRuningState.ON_LINE;
    }

    public synchronized void setAppRuningState(AppRuningState appRuningState) {
        this.appRunningState = appRuningState;
        // Posted on every call, even when the state does not change.
        EventBus.getDefault().post(new AppRunningStateEvent());
    }
}
