package com.alibaba.mobileim.contact;

/**
 * A contact that also tells whether it is online (0 is online), so its head can be drawn grey
 * when it is not.
 */
public interface IYWContactWithOnlineInfo extends IYWContact {

    int getOnlineStatus();
}
