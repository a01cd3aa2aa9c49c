// Stand-in for the Motu watch SDK's ApplicationIdleMonitor: tells whether the app is idle (in the
// background). Nothing reports the app's state to it here, so it never reports idle.
package com.alibaba.motu.watch;

public class ApplicationIdleMonitor {
    private volatile boolean idle;

    public boolean isIdleStatus() {
        return idle;
    }
}
