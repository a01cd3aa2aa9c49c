/*
 * Wraps an AuthContext behind a simpler listener API. process() builds an AuthCallback that
 * forwards each event to the caller's AuthListener with this manager as the source, then starts
 * face authentication on the context. Retry prompts are answered with 0 and never reach the
 * listener, and nothing here calls onContinueImage.
 */
package com.alibaba.security.biometrics;

import android.content.Context;
import android.os.Bundle;

/**
 * 用于返回给调用方统一的数据出口
 *
 */
public class AuthManager {

    /**
     * Same literal as AuthContext.getVersion(), but the two are not linked, so a change has to be
     * made in both places.
     */
    public static String SDK_VERSION = "2.2.12.1 20190802";
    public static String RESULT_DATA_KEY = "K_RESULT_DATA";
    /**
     * Created in the constructor; since it is protected, a subclass could replace it, and
     * process() returns false if it is null.
     */
    protected AuthContext authContext;

    public AuthManager(Context context) {
        authContext = new AuthContext(context);
    }

    public boolean process(Bundle params, AuthListener authListener) {
        if (authContext != null) {
            AuthContext.AuthCallback callback = new AuthContext.AuthCallback() {
                @Override
                public void onError(AuthContext context, int errorCode, Bundle data) {
                    // The listener may be null; every forward checks for it first, so a null
                    // listener just drops the events.
                    if (authListener != null) {
                        authListener.onError(AuthManager.this, errorCode, data);
                    }
                }

                @Override
                public void onFinish(Bundle data) {
                    if (authListener != null) {
                        authListener.onFinish(data);
                    }
                }

                @Override
                public int onBeforeRetry(AuthContext context, Bundle data) {
                    // Always 0 and never forwarded, so the listener has no say in retries.
                    return 0;
                }

                @Override
                public void doRecord(Bundle data) {
                    if (authListener != null) {
                        authListener.doRecord(data);
                    }
                }

                @Override
                public void onMessage(AuthContext context, String message, Bundle data) {
                    if (authListener != null) {
                        authListener.onMessage(AuthManager.this, message, data);
                    }
                }

                @Override
                public void onSuccess(AuthContext context, Bundle data) {
                    if (authListener != null) {
                        authListener.onSuccess(AuthManager.this, data);
                    }
                }
            };
            // Always asks for face authentication; the result is the chain's handle() value, or
            // false when AuthContext.process hits an exception or has no processor.
            return authContext.process(AuthContext.AuthType.BIO_FACE, params, callback);
        }
        return false;
    }
    /**
     * The codes mirror AuthContext.AuthCallback (OK = 1, WARN = 2, RETRY = 3), but there is no
     * cancel code.
     */
    public interface AuthListener {

        int CALLBACK_CODE = 1;

        int CALLBACK_OK = CALLBACK_CODE + 0; // 最终完成
        int CALLBACK_WARN = CALLBACK_CODE + 1; // 友好提示
        int CALLBACK_RETRY = CALLBACK_CODE + 2; // 提示重试

        String CALLBACK_TYPE_KEY = "K_CALLBACK_TYPE";
        String CALLBACK_MESSAGE_KEY = "K_CALLBACK_MESSAGE";
        String CALLBACK_RESULT_DATA_KEY = "K_CALLBACK_RESULTDATA";
        String CALLBACK_ERROR_CODE_KEY = "K_CALLBACK_ERRORCODE";
        String CODE_KEY = "code";
        String MSG_KEY = "msg";

        void onMessage(AuthManager manager, String message, Bundle data);

        /**
         * Not called by the callback built in process().
         */
        void onContinueImage(AuthManager manager, Bundle data);

        void onSuccess(AuthManager manager, Bundle data);

        void onFinish(Bundle data);

        void doRecord(Bundle data);

        void onError(AuthManager manager, int errorCode, Bundle data);
    }
}
