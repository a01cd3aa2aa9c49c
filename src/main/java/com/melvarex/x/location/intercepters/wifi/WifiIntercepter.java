package com.melvarex.x.location.intercepters.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melvarex.x.location.entities.WifiItem;

import java.util.List;

/**
 * Sees (and may change) each Wi-Fi scan before the service locates with it. Intercepters are
 * kept by name.
 */
public interface WifiIntercepter extends IInterface {

    String getName() throws RemoteException;

    void intercept(List<WifiItem> wifiItems) throws RemoteException;

    abstract class Stub extends Binder implements WifiIntercepter {
        public Stub() {
            attachInterface(this, WifiIntercepter.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
