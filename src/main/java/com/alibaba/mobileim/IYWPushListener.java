package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Hears each message pushed to the account from a contact.
 */
public interface IYWPushListener {

    void onPushMessage(IYWContact contact, YWMessage message);
}
