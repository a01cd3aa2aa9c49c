// Stand-in for the indoor-location SDK's SWLocationService, the bound service behind SWLocationClient. The real
// service scans Wi-Fi (through the client's intercepters and interpolater) and asks a remote positioning server
// which shop or building the device is in; that server can't be had. This one keeps the client's callbacks and
// answers every on-demand (scene) request and every cycle registration through the client's failure callback,
// posted after the call returns, as the real service answers from its own thread.
package com.melvarex.x.location.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.melvarex.x.location.intercepters.wifi.WifiIntercepter;
import com.melvarex.x.location.interpolaters.wifi.WifiInterpolater;

public class SWLocationService extends Service {
    private static final String TAG = "SWLocationService";
    static final int FAIL_NO_SERVER = -1;
    static final String FAIL_NO_SERVER_MSG = "no positioning server";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile ISWLocationServicePassiveCallback passiveCallback;
    private volatile ISWLocationServiceCycleCallback cycleCallback;

    private final ISWLocationService.Stub binder = new ISWLocationService.Stub() {
        @Override
        public void registerPassive(ISWLocationServicePassiveCallback callback) {
            passiveCallback = callback;
        }

        @Override
        public void unRegisterPassive() {
            passiveCallback = null;
        }

        @Override
        public boolean passiveCall(byte[] extend) {
            if (passiveCallback == null) {
                return false;
            }
            handler.post(() -> {
                ISWLocationServicePassiveCallback callback = passiveCallback;
                try {
                    if (callback != null) {
                        callback.callbackPassiveFail(FAIL_NO_SERVER, FAIL_NO_SERVER_MSG);
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "passive callback failed", e);
                }
            });
            return true;
        }

        @Override
        public void registerCycle(ISWLocationServiceCycleCallback callback) {
            cycleCallback = callback;
            handler.post(() -> {
                ISWLocationServiceCycleCallback current = cycleCallback;
                try {
                    if (current != null) {
                        current.callbackCycleFail(FAIL_NO_SERVER, FAIL_NO_SERVER_MSG);
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "cycle callback failed", e);
                }
            });
        }

        @Override
        public void unRegisterCycle() {
            cycleCallback = null;
        }

        @Override
        public void setExtendParameterCycle(String extend) {
            // No cycle result is made that the parameter would go with.
        }

        // No Wi-Fi scan is made here, so there is nothing for an intercepter or interpolater to see.
        @Override
        public void registerWifiIntercepter(WifiIntercepter intercepter) {
        }

        @Override
        public void unregisterWifiIntercepter() {
        }

        @Override
        public void clearIntercepters() {
        }

        @Override
        public void registerWifiInterpolater(WifiInterpolater interpolater) {
        }

        @Override
        public void unregisterWifiInterpolater() {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
