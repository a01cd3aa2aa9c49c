/*
 * Starts a voice call to the other side of the conversation through the video chat plug-in.
 * execute first looks up the plug-in factory. With an attached fragment and a conversation, it
 * then asks the plug-in kit for its voice chat intent, fills in the call type, a channel id, the
 * open type, the target and the user context, and starts that screen.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.content.Intent;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.videochat.VideoChatPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.videochat.interfacex.IXVideoChatPluginKitFactory;

/**
 * The voice chat item of the reply bar: calls the other side of the conversation through the
 * video chat plug-in's voice screen.
 */
public class VoiceChatPluginActionHandler implements YWReplyBarPluginItemHandler {
    private final ReplyBarItem replyBarItem;
    private final ChattingFragment fragment;
    private final UserContext userContext;
    private final YWConversation conversation;

    public VoiceChatPluginActionHandler(ReplyBarItem replyBarItem, ChattingFragment fragment,
            UserContext userContext, YWConversation conversation) {
        this.replyBarItem = replyBarItem;
        this.fragment = fragment;
        this.userContext = userContext;
        this.conversation = conversation;
    }

    @Override
    public void execute() {
        IXVideoChatPluginKitFactory factory = VideoChatPluginKitFactoryMgr.getInstance().getPluginFactory();
        // This check runs before the fragment guard, so a missing plug-in throws even when the
        // fragment is detached, with the manager's hint as the message.
        if (factory == null) {
            throw new IllegalStateException(VideoChatPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
        }
        if (fragment == null || fragment.getActivity() == null || conversation == null) {
            return;
        }
        Intent intent = factory.createVideoChatKit().getVoiceChatActivityy(fragment.getActivity());
        intent.putExtra("EXTRA_CALLING_TYPE", 256);
        // The channel id is the caller's numeric user id and the current time in milliseconds
        // joined by "_", e.g. user 42 at 1000 ms gives "42_1000".
        intent.putExtra("EXTRA_CHANNEL_ID", userContext.getLongUserId() + "_" + System.currentTimeMillis());
        intent.putExtra("EXTRA_OPEN_TYPE", 0);
        intent.putExtra("EXTRA_TARGET_ID", conversation.getConversationId());
        intent.putExtra("user_context", userContext);
        fragment.startActivity(intent);
    }
}
