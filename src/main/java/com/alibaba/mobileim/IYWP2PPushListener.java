package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * Hears the one-to-one messages that arrive for the logged-in account.
 */
public interface IYWP2PPushListener {

    void onPushMessage(IYWContact contact, List<YWMessage> messages);
}
