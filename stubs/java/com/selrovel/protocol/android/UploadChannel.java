// Stand-in for the LWP Android library's upload channel. The in-process server needs no connection,
// so the channel only records whether it is open.
package com.selrovel.protocol.android;

public class UploadChannel {
    public enum Mode { UP_SMALL, UP_LARGE }

    private final Mode mode;
    private volatile boolean open;

    UploadChannel(Mode mode) {
        this.mode = mode;
    }

    public void start() {
        open = true;
    }

    public void cancel() {
        open = false;
    }

    public void release() {
        open = false;
    }
}
