package com.alibaba.mobileim.conversation;

import android.content.Context;

import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;

/**
 * The conversation of the account's system messages (contact requests and other notices).
 */
public class YWSystemConversation extends Conversation {

    public YWSystemConversation(Account account, IConversationListListener listener, ConversationModel model, Context context) {
        super(account, listener, model, context);
    }
}
