package com.alibaba.wukong.im;

import java.util.List;

/**
 * Told when stored conversations change; every method does nothing unless overridden.
 */
public abstract class ConversationChangeListener {
    public void onAtMeStatusChanged(List<Conversation> conversations) {
    }

    public void onAuthorityChanged(List<Conversation> conversations) {
    }

    public void onClearMessage(List<Conversation> conversations) {
    }

    public void onDraftChanged(List<Conversation> conversations) {
    }

    public void onExtensionChanged(List<Conversation> conversations) {
    }

    public void onLatestMessageChanged(List<Conversation> conversations) {
    }

    public void onLocalExtrasChanged(List<Conversation> conversations) {
    }

    public void onMemberCountChanged(List<Conversation> conversations) {
    }

    public void onNotificationChanged(List<Conversation> conversations) {
    }

    public void onPrivateExtensionChanged(List<Conversation> conversations) {
    }

    public void onStatusChanged(List<Conversation> conversations) {
    }

    public void onTagChanged(List<Conversation> conversations) {
    }

    public void onTitleChanged(List<Conversation> conversations) {
    }

    public void onTopChanged(List<Conversation> conversations) {
    }

    public void onTypingEvent(Conversation conversation, Conversation.TypingCommand command, Conversation.TypingType type) {
    }

    public void onUnreadCountChanged(List<Conversation> conversations) {
    }
}
