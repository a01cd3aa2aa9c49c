// Stand-in for the IM server's picture captcha (the check a user passes before viewing certain
// images): the captcha service is part of the server, which is not here, so both calls answer
// that the service can't be reached, and the captcha screen shows its failure view.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWAuthCheckHelper {

    private static final int ERROR_NO_SERVICE = -1;

    public static void getAuthCaptcha(String sessionId, IWxCallback callback) {
        if (callback != null) {
            callback.onError(ERROR_NO_SERVICE, "captcha service not reachable");
        }
    }

    public static void authCheckCode(YWIMCore imCore, String sessionId, String imgId, int width, int height,
                                     float x, float y, IWxCallback callback) {
        if (callback != null) {
            callback.onError(ERROR_NO_SERVICE, "captcha service not reachable");
        }
    }
}
