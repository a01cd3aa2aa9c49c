/*
 * Handles pushes on the "devSts" topic by logging the reported reason and state, then
 * acknowledging.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.base.AckUtils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class DevStatusPushHandler extends ReceiverMessageHandler {
    public DevStatusPushHandler() {
        super("devSts", OperationResult.class);
    }

    public void handleDevStatus(OperationResult result, AckCallback ack) {
        // A null payload returns without logging or acknowledging.
        if (result == null) {
            return;
        }

        TraceLogger.i("[Push] DevStatus type=%s status=%s", result.reason, result.state);

        AckUtils.ackSuccess(ack);
    }

    @Override
    public void onReceived(Object data, AckCallback ack) {
        handleDevStatus((OperationResult) data, ack);
    }
}
