package com.alibaba.mobileim.channel.message;

/**
 * A message that may have come in while the user was offline.
 */
public interface IOfflineMsg extends IMsg {

    boolean isOffline();
}
