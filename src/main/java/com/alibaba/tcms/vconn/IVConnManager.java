package com.alibaba.tcms.vconn;

import android.content.Context;

/**
 * The connection of an app to the shared push service.
 */
public interface IVConnManager {

    void init(Context context, String appKey, ChannelConnectionListener channelListener);
}
