// Stand-in for the LWP Android library's device-auth listener.
package com.selrovel.protocol.android;

public interface DeviceListener {
    enum DeviceAuthResult { SUCCESS, FAILED }

    void deviceAuthResult(DeviceAuthResult result);
}
