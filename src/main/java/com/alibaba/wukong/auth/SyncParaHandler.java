/*
 * Receives pushes on the "para" channel as SyncEnvelope and passes each one, with its ack
 * callback, to SyncParaService to start a task; no fields are read here.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.sync.SyncParaService;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class SyncParaHandler extends ReceiverMessageHandler {
    public SyncParaHandler() {
        super("para", SyncEnvelope.class);
    }

    public void handlePara(SyncEnvelope event, AckCallback callback) {
        TraceLogger.i("[Base] Receive SyncPara");
        SyncParaService.getInstance().startTask(event, callback);
    }

    @Override
    public void onReceived(Object pushObj, AckCallback callback) {
        handlePara((SyncEnvelope)pushObj, callback);
    }
}
