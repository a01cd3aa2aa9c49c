/*
 * Handles a kick-out request pushed over the LWP connection: the payload bytes are read as UTF-8
 * text and passed to AuthManager.kickOut as the message, which clears the session and broadcasts
 * KICKOUT. The request is answered with status OK before LWP.logout runs.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.analytics.TraceLogger;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.Receive;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.Request;
import com.selrovel.protocol.core.Response;
import com.selrovel.protocol.lang.Callback;

import java.io.UnsupportedEncodingException;

public class KickOutReceiver implements Receive<Request, Response> {

    AuthManager authManager;

    public KickOutReceiver(AuthManager authManager) {
        this.authManager = authManager;
    }

    @Override
    public void apply(Request request, Callback<Response> callback) {
        TraceLogger.i("[Auth] receive kick");

        // If decoding throws, payload stays null and kickOut broadcasts without a message.
        String payload = null;
        try {
            payload = new String(request.payload(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        authManager.kickOut(payload);
        callback.apply(Response.response(request, Constants.Status.OK).build());
        LWP.logout();
    }
}
