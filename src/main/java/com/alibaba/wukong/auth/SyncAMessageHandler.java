/*
 * Receives push messages on the "synca" topic as SyncEnvelope objects and hands each one, together
 * with its ack callback, to SyncService as a SYNC_A task.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.sync.SyncService;
import com.alibaba.wukong.sync.SyncType;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

/**
 * sync a message handler
 */
public class SyncAMessageHandler extends ReceiverMessageHandler {

    public SyncAMessageHandler() {
        super("synca", SyncEnvelope.class);
    }

    public void handleSyncMessage(SyncEnvelope dataObj, AckCallback callback) {
        // Logs the payload's errorCode, or an empty string when the envelope has no payload.
        TraceLogger.i("[Base] Receive SyncA type=%s", dataObj.dataPayload != null ?
                dataObj.dataPayload.errorCode : "");
        SyncService.getInstance().startTask(SyncType.SYNC_A, dataObj, callback);
    }

    @Override
    public void onReceived(Object dataObj, AckCallback callback) {
        handleSyncMessage((SyncEnvelope) dataObj, callback);
    }
}
