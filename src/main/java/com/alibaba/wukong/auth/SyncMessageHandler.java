/*
 * Receives pushes on the "sync" channel, decoded as SyncEnvelope, and passes each one with its ack
 * callback to the shared SyncService as a SYNC task.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.sync.SyncService;
import com.alibaba.wukong.sync.SyncType;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class SyncMessageHandler extends ReceiverMessageHandler {
    public SyncMessageHandler() {
        super("sync", SyncEnvelope.class);
    }

    public void handleSyncMessage(SyncEnvelope event, AckCallback callback) {
        // errorCode is logged as the type because SyncTask reads it as the message kind: 1 and 2
        // for the two tooLong cases, anything else for normal data.
        TraceLogger.i("[Base] Receive Sync type=%s",
                event.dataPayload == null ? "" : event.dataPayload.errorCode);
        SyncService.getInstance().startTask(SyncType.SYNC, event, callback);
    }

    @Override
    public void onReceived(Object pushObj, AckCallback callback) {
        handleSyncMessage((SyncEnvelope)pushObj, callback);
    }
}
