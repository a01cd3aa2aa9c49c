package com.alibaba.mobileim.contact;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Hears taps on the head pictures in the chat screen.
 */
public interface IYWContactHeadClickListener {

    void onUserHeadClick(Fragment fragment, YWConversation conversation, String userId, String appKey, boolean isConversationListPage);

    void onTribeHeadClick(Fragment fragment, YWConversation conversation, long tribeId);

    void onCustomHeadClick(Fragment fragment, YWConversation conversation);
}
