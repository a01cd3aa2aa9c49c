package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.channel.constant.WXType;

/**
 * The kit's side of a conversation: its id, the input state sent to the peer, and the listeners
 * of its unread count; the conversation list hears when a conversation adds or removes itself.
 */
public interface IConversation {

    String getConversationId();

    void sendInputStatus(WXType.WXInpuState state);

    void addUnreadCountChangeListener(IUnreadCountChangeListener listener);

    void removeUnreadCountChangeListeners(IUnreadCountChangeListener listener);

    interface IConversationListListener {

        void onSelfAdded(IConversation conversation);

        void onSelfRemoved(IConversation conversation);
    }
}
