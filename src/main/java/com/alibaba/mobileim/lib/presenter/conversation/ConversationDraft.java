package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.YWConversationDraft;

/**
 * The draft the kit keeps for a conversation: the text left in the input box.
 */
public class ConversationDraft extends YWConversationDraft {

    public ConversationDraft() {
    }

    public ConversationDraft(String content) {
        setContent(content);
    }
}
