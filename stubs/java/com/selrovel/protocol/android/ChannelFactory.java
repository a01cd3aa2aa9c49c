// Stand-in for the LWP Android library's upload channel factory.
package com.selrovel.protocol.android;

public final class ChannelFactory {
    private static final ChannelFactory INSTANCE = new ChannelFactory();

    public static ChannelFactory getInstance() {
        return INSTANCE;
    }

    public UploadChannel create(UploadChannel.Mode mode) {
        return new UploadChannel(mode);
    }
}
