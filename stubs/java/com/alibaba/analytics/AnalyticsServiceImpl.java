// Stand-in for the UT analytics SDK's AnalyticsServiceImpl: the analytics service's binder. There is
// no analytics server here, so an upload has nothing to send to.
package com.alibaba.analytics;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;

public class AnalyticsServiceImpl extends Binder implements IAnalyticsService {
    private final Application application;

    public AnalyticsServiceImpl(Application application) {
        this.application = application;
    }

    @Override
    public void triggerUpload() {
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
