package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.channel.util.AccountUtils;

/**
 * A one-to-one conversation. Its messages go to the target: the other user of the conversation
 * unless another account of the same side (a shop's sub-account) was set. The peer's input
 * status is told to the message listeners.
 */
public class P2PConversation extends Conversation {

    private String mTargetId;

    public P2PConversation(Account account, IConversationListListener listener, ConversationModel model, Context context) {
        super(account, listener, model, context);
    }

    /** The long id messages are sent to. */
    public String getTargetId() {
        if (!TextUtils.isEmpty(mTargetId)) {
            return mTargetId;
        }
        String[] userIds = getConversationModel().getUserIds();
        return userIds != null && userIds.length > 0 ? userIds[0] : getConversationId();
    }

    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }

    @Override
    public boolean isP2PConversation() {
        return true;
    }

    @Override
    public YWConversationBody getConversationBody() {
        String targetId = getTargetId();
        YWAppContactImpl.YWAppContactImplBuilder builder = new YWAppContactImpl.YWAppContactImplBuilder(
                AccountUtils.getShortUserID(targetId), AccountInfoTools.getAppkeyFromUserId(targetId));
        return new YWP2PConversationBody(new YWAppContactImpl(builder));
    }

    public void onInputStatus(byte status, String sendId) {
        for (IYWMessageListener listener : mConversationListeners) {
            listener.onInputStatus(status);
        }
    }
}
