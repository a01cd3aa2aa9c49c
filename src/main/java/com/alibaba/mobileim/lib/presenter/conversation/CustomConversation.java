package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;

import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * A custom conversation that the app makes and updates (content, time, unread count, sub type
 * and extra data of its model); the kit lists it with the others.
 */
public class CustomConversation extends Conversation {

    public CustomConversation(Account account, IConversationListListener listener, ConversationModel model, Context context) {
        super(account, listener, model, context);
    }
}
