/*
 * Acknowledges received push messages through their callback and ignores null callbacks.
 */
package com.alibaba.wukong.base;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.auth.AuthService;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class AckUtils {

    public static void ackSuccess(ReceiverMessageHandler.AckCallback callback) {
        if (callback != null) {
            // Success is reported only while AuthService says the user is logged in. Otherwise the
            // ack becomes a failure with the reason not login.
            if (AuthService.getInstance().isLogin()) {
                callback.success();
            } else {
                TraceLogger.e("[Base] ack fail not login");
                callback.failed("not login");
            }
        }
    }

    public static void ackFailed(ReceiverMessageHandler.AckCallback callback, String errMsg) {
        if (callback != null) {
            callback.failed(errMsg);
        }
    }

}
