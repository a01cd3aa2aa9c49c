/*
 * Binder callback through which the location service reports one on-demand location: either a
 * success with a code, a message and the location data, or a failure with a type and a message;
 * the Stub attaches itself under this interface's class name, so a local lookup finds it.
 */
package com.melvarex.x.location.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melvarex.x.location.entities.LocationData;

/**
 * Where SWLocationService answers an on-demand location (ISWLocationService#passiveCall).
 */
public interface ISWLocationServicePassiveCallback extends IInterface {

    void callbackPassiveSuccess(int retCode, String msg, LocationData location) throws RemoteException;

    void callbackPassiveFail(int failType, String failMsg) throws RemoteException;

    abstract class Stub extends Binder implements ISWLocationServicePassiveCallback {
        /**
         * The descriptor is the interface's class name, the same string that a local lookup must
         * ask for to get this object back.
         */
        public Stub() {
            attachInterface(this, ISWLocationServicePassiveCallback.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
