package com.alibaba.mobileim.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Turns the roaming of the account's messages in the cloud on or off.
 */
public interface YWCloudManager {

    void setCloudState(boolean state, IWxCallback callback);
}
