/*
 * Bound service that exposes the analytics binder and asks it to trigger an upload when the
 * service is destroyed or memory runs low.
 */
package com.alibaba.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class AnalyticsService extends Service {
    IAnalyticsService analyticsStub = null;

    @Override
    public IBinder onBind(Intent intent) {
        // The stub is created lazily on the first bind and reused for later binds; the cast
        // requires the implementation to be an IBinder.
        if (analyticsStub == null) {
            analyticsStub = new AnalyticsServiceImpl(getApplication());
        }
        return (IBinder) analyticsStub;
    }

    @Override
    public void onDestroy() {
        // Skipped if nothing was ever bound; upload failures are ignored so that shutdown
        // continues.
        if (analyticsStub != null) {
            try {
                analyticsStub.triggerUpload();
            } catch (RemoteException e) {
                // ignore
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (analyticsStub != null) {
            try {
                analyticsStub.triggerUpload();
            } catch (RemoteException e) {
                // ignore
            }
        }
        super.onLowMemory();
    }
}
