package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.lib.presenter.account.Account;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.lib.model.conversation.ConversationConstPrefix;
import com.alibaba.mobileim.login.IYWLoginService;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.utility.UserContext;

/**
 * The IM kit of one account: its core (login, conversations, contacts) and the chat screen.
 */
public class YWIMKit {

    private final YWIMCore mIMCore;
    private boolean mEnableNotification = true;

    YWIMKit(YWIMCore imCore) {
        mIMCore = imCore;
    }

    public YWIMCore getIMCore() {
        return mIMCore;
    }

    /** The account of this kit. */
    public UserContext getUserContext() {
        return new UserContext(mIMCore.getLoginUserId(), mIMCore.getAppKey());
    }

    public IYWLoginService getLoginService() {
        return mIMCore.getLoginService();
    }

    public IYWConversationService getConversationService() {
        return mIMCore.getConversationService();
    }

    public IYWContactService getContactService() {
        return mIMCore.getContactService();
    }

    /** The chat screen with the user of the app key. */
    public Fragment getChattingFragment(String targetUserId, String appKey) {
        return ChattingFragment.newInstance(mIMCore.getLoginUserId(), mIMCore.getAppKey(), targetUserId, appKey);
    }

    /** Whether arriving messages show in the status bar. */
    public void setEnableNotification(boolean enable) {
        mEnableNotification = enable;
    }

    public boolean isEnableNotification() {
        return mEnableNotification;
    }

    private static final String CHATTING_ACTIVITY = "com.alibaba.mobileim.ui.WxChattingActvity";

    /** Opens the chat screen with the user of the app key, for this kit's account. */
    public Intent getChattingActivityIntent(String userId, String appKey) {
        Intent intent = new Intent().setClassName(YWChannel.getApplication(), CHATTING_ACTIVITY);
        intent.putExtra("extraUserId", userId);
        intent.putExtra("extraAppKey", appKey);
        intent.putExtra(UserContext.EXTRA_USER_CONTEXT_KEY, getUserContext());
        return intent;
    }

    /** Opens the chat screen of the tribe, for this kit's account. */
    public Intent getTribeChattingActivityIntent(long tribeId) {
        Intent intent = new Intent().setClassName(YWChannel.getApplication(), CHATTING_ACTIVITY);
        intent.putExtra("conversationType", YWConversationType.Tribe.getValue());
        intent.putExtra("conversationId", ConversationConstPrefix.TRIBE_CHATTING_ID + tribeId);
        intent.putExtra(UserContext.EXTRA_USER_CONTEXT_KEY, getUserContext());
        return intent;
    }

    /** The tribe service of the account: its tribe manager (null when the app ships no tribe plugin). */
    public IYWTribeService getTribeService() {
        return mIMCore.getWxAccount().getTribeManager();
    }

    /** The kit's account of this kit's user. */
    public Account getAccount() {
        return mIMCore.getWxAccount();
    }

    private String mTopConversationId;

    /** The conversation shown on top (the open chat screen's); empty when none is. */
    public void setTopConversationId(String conversationId) {
        mTopConversationId = conversationId;
    }

    /** Opens the chat screen with the user of this kit's app key. */
    public Intent getChattingActivityIntent(String userId) {
        return getChattingActivityIntent(userId, mIMCore.getAppKey());
    }
}
