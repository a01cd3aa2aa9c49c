/*
 * Binder interface through which a service pulls Wi-Fi items on demand; implementers extend Stub
 * and return the items from interpolate.
 */
package com.melvarex.x.location.interpolaters.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melvarex.x.location.entities.WifiItem;

import java.util.List;

/**
 * Gives the service Wi-Fi items to locate with when asked.
 */
public interface WifiInterpolater extends IInterface {

    List<WifiItem> interpolate() throws RemoteException;

    abstract class Stub extends Binder implements WifiInterpolater {
        public Stub() {
            // Registers this object under the interface's class name so a same-process
            // queryLocalInterface finds it.
            attachInterface(this, WifiInterpolater.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
