package com.alibaba.mobileim.xplugin.tribe.interfacex;

import android.app.Activity;
import android.os.Handler;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;

/**
 * The tribe part of the chat screen's presenter.
 */
public interface IXTribeChattingDetailPresenter {

    void init(Activity context, YWConversation conversation, YWConversationManager conversationManager, YWIMKit imKit, Handler handler);

    /** Loads the logged-in user's own member info of the tribe. */
    void handleMySelfInfo(int conversationType, long tribeId);

    void onDestroy();
}
