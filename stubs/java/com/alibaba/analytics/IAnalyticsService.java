// Stand-in for the UT analytics SDK's IAnalyticsService: the analytics service's binder interface.
package com.alibaba.analytics;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAnalyticsService extends IInterface {
    void triggerUpload() throws RemoteException;
}
