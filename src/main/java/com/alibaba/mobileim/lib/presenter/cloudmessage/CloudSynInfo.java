package com.alibaba.mobileim.lib.presenter.cloudmessage;

import java.util.HashSet;
import java.util.Set;

/**
 * What was synced from the cloud in this process: the conversations (by account + conversation
 * id) whose messages were synced, and the accounts whose conversation list was synced.
 */
public class CloudSynInfo {

    private static final Set<String> sSyncedMessages = new HashSet<String>();
    private static final Set<String> sSyncedConversations = new HashSet<String>();

    public static synchronized boolean checkSyncedCloudMessage(String key) {
        return sSyncedMessages.contains(key);
    }

    public static synchronized void setSyncedMessage(String key, boolean synced) {
        if (synced) {
            sSyncedMessages.add(key);
        } else {
            sSyncedMessages.remove(key);
        }
    }

    public static synchronized void setSyncedConversation(String accountId) {
        sSyncedConversations.add(accountId);
    }

    public static synchronized void clearCloudSynInfo() {
        sSyncedMessages.clear();
        sSyncedConversations.clear();
    }
}
