package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * The body of a one-to-one conversation: the contact on the other side.
 */
public class YWP2PConversationBody extends YWConversationBody {

    private IYWContact contact;

    public YWP2PConversationBody(IYWContact contact) {
        this.contact = contact;
    }

    public IYWContact getContact() {
        return contact;
    }

    public void setContact(IYWContact contact) {
        this.contact = contact;
    }
}
