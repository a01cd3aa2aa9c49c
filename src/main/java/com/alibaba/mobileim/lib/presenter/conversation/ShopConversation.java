package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.List;

/**
 * The conversation with a shop: one conversation for all the shop's accounts. Messages go to the
 * account last set as target, else to the shop's default account; the shop's system messages
 * are shown in it like other pushed messages.
 */
public class ShopConversation extends P2PConversation {

    private String mDefaultTargetId;

    public ShopConversation(Account account, IConversationListListener listener, ConversationModel model, Context context) {
        super(account, listener, model, context);
    }

    public void setDefaultTargetId(String defaultTargetId) {
        mDefaultTargetId = defaultTargetId;
    }

    @Override
    public String getTargetId() {
        String target = super.getTargetId();
        if (TextUtils.equals(target, getConversationId()) && !TextUtils.isEmpty(mDefaultTargetId)) {
            return mDefaultTargetId;
        }
        return target;
    }

    public void onShopSystemMessage(List<IMsg> messages) {
        if (messages != null && !messages.isEmpty()) {
            onPushMessage(messages, getMsgReadTimeStamp(), -1, 0, true);
        }
    }
}
