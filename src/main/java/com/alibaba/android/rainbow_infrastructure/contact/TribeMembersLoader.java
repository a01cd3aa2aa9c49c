/*
 * First step of getTribeMembers. Once the tribe's conversation is found, it asks the conversation
 * service for members, passing 0 and the conversation's totalMembers count, and MemberListCallback
 * reports the result. A failed lookup is reported here with code 0 and the two engine strings
 * joined.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import com.alibaba.android.rainbow_infrastructure.message.callback.TribeQueryCallback;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;

class TribeMembersLoader implements Callback<Conversation> {
    final IMPaaSMessageService owner;
    final TribeQueryCallback callback;
    final long tribeId;

    TribeMembersLoader(IMPaaSMessageService owner, TribeQueryCallback callback, long tribeId) {
        this.owner = owner;
        this.callback = callback;
        this.tribeId = tribeId;
    }

    @Override
    public void onSuccess(Conversation conversation) {
        IMEngine.getIMService(ConversationService.class).listMembers(new MemberListCallback(this), conversation.conversationId(), 0, conversation.totalMembers());
    }

    @Override
    public void onException(String s, String s1) {
        callback.queryTribeMembersFailed(tribeId, 0, s + ", " + s1);
    }

    @Override
    public void onProgress(Conversation conversation, int i) {

    }
}
