package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * A custom conversation that the app shows with its own view; the kit keeps its content, time,
 * unread count, sub type and extra data in its model.
 */
public class CustomViewConversation extends Conversation {

    public CustomViewConversation(Account account, IConversationListListener listener, ConversationModel model, Context context) {
        super(account, listener, model, context);
    }
}
