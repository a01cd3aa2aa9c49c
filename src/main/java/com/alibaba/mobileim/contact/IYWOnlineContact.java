package com.alibaba.mobileim.contact;

/**
 * The online state of a contact as the online-status sync hands it back (0 is online).
 */
public interface IYWOnlineContact {

    int getOnlineStatus();
}
