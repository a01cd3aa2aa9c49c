package com.alibaba.wukong.im;

import java.util.List;

/**
 * Told when conversations are added to or removed from the local list.
 */
public abstract class ConversationListener {
    public void onAdded(List<Conversation> conversations) {
    }

    public void onRemoved(List<Conversation> conversations) {
    }
}
