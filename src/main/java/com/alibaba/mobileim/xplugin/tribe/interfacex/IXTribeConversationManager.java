package com.alibaba.mobileim.xplugin.tribe.interfacex;

import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationListModel;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationManager;

import org.json.JSONObject;

/**
 * The tribe conversations of the account (tribe, HJ tribe and AMP tribe): makes them, and hears
 * the tribe messages that concern them.
 */
public interface IXTribeConversationManager {

    void init(Account account, IContactManager contactManager, ConversationManager conversationManager);

    void setYWContactMgr(YWContactManager ywContactMgr);

    ITribeMessageCallback getTribeMsgCallback();

    YWConversation createTribeConversation(String conversationId);

    YWConversation createHJTribeConversation(String conversationId);

    YWConversation createAMPTribeConversation(String conversationId, String parentConversationId);

    Conversation newTribeConversationItem(Account account, ConversationListModel listModel, ConversationModel model);

    Conversation newHJTribeConversationItem(Account account, ConversationListModel listModel, ConversationModel model);

    Conversation newAMPTribeConversationItem(Account account, ConversationListModel listModel, ConversationModel model);

    /** Puts the tribe's name into the extension info of a message sent in the conversation. */
    void handleExtinfoTribeName(YWConversation conversation, JSONObject ext);
}
