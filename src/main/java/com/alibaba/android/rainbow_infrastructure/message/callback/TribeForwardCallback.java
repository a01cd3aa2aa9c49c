/*
 * A one-method callback with no data, named for silent tribe forwarding.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

public interface TribeForwardCallback {
    void onTriebForwardSilent();
}
