// Stand-in for the LWP Android library's connection listener.
package com.selrovel.protocol.android;

public interface NetworkListener {
    void onConnected();

    void onDisconnected(Exception reason);

    class NetworkListenerAdapter implements NetworkListener {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(Exception reason) {
        }
    }
}
