package com.alibaba.mobileim.lib.presenter.conversation;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversationConfig;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager;

/**
 * The conversation a user's messages belong to. When the sub-accounts of a main account are
 * merged into one conversation (the app switches chats to the main account), a sub-account
 * ("main:sub") belongs to its main account's conversation; a shopping guide keeps its own.
 */
public class ConversationIdFetcher {

    public static boolean isConversationMerged() {
        return YWConversationConfig.isChangeToMainAccount();
    }

    public static String fetchConversationId(ContactManager contactManager, String accountId) {
        if (TextUtils.isEmpty(accountId) || !isConversationMerged()) {
            return accountId;
        }
        if (contactManager != null && contactManager.isShoppingGuide(accountId)) {
            return accountId;
        }
        return AccountUtils.getMainAccouintId(accountId);
    }
}
