/*
 * Creating an instance runs the registration. It builds the message and conversation sync handlers
 * without keeping them, and adds a conversation listener for SyncType.SYNC.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.sync.SyncService;
import com.alibaba.wukong.sync.SyncType;

public class SyncRegistrar {

    public SyncRegistrar() {
        register();
    }

    private void register() {
        // Message
        new MessageSyncHandler();

        // Conversation
        new ConversationSyncHandler();
        SyncService.getInstance().registerSyncListener(SyncType.SYNC, new ConversationServiceImpl.ConversationSyncListener());
    }
}
