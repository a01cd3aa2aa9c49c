package com.melvarex.x.location.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melvarex.x.location.intercepters.wifi.WifiIntercepter;
import com.melvarex.x.location.interpolaters.wifi.WifiInterpolater;

/**
 * The binder interface of SWLocationService, through which SWLocationClient registers its
 * callbacks, intercepter and interpolater and asks for on-demand location.
 */
public interface ISWLocationService extends IInterface {

    void registerPassive(ISWLocationServicePassiveCallback callback) throws RemoteException;

    void unRegisterPassive() throws RemoteException;

    /**
     * Starts one on-demand location; the result goes to the passive callback. False: not started.
     */
    boolean passiveCall(byte[] extend) throws RemoteException;

    void registerCycle(ISWLocationServiceCycleCallback callback) throws RemoteException;

    void unRegisterCycle() throws RemoteException;

    void setExtendParameterCycle(String extend) throws RemoteException;

    void registerWifiIntercepter(WifiIntercepter intercepter) throws RemoteException;

    void unregisterWifiIntercepter() throws RemoteException;

    void clearIntercepters() throws RemoteException;

    void registerWifiInterpolater(WifiInterpolater interpolater) throws RemoteException;

    void unregisterWifiInterpolater() throws RemoteException;

    /**
     * The service's side. The service runs in the app's process (as the manifest declares it),
     * so a bound binder is this object itself and calls are made on it directly.
     */
    abstract class Stub extends Binder implements ISWLocationService {
        private static final String DESCRIPTOR = ISWLocationService.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind a binder from onServiceConnected; null for a null binder or one
         * that is not this service's.
         */
        public static ISWLocationService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISWLocationService ? (ISWLocationService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
