/*
 * Binder callback through which the location service reports periodic results, as a success with
 * code, message and location or a failure with type and message.
 */
package com.melvarex.x.location.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melvarex.x.location.entities.LocationData;

/**
 * Where SWLocationService answers cycle (periodic) location.
 */
public interface ISWLocationServiceCycleCallback extends IInterface {

    void callbackCycleSuccess(int retCode, String msg, LocationData location) throws RemoteException;

    void callbackCycleFail(int failType, String failMsg) throws RemoteException;

    abstract class Stub extends Binder implements ISWLocationServiceCycleCallback {
        public Stub() {
            // Registered under the interface's class name, so a same-process lookup returns this
            // object.
            attachInterface(this, ISWLocationServiceCycleCallback.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
