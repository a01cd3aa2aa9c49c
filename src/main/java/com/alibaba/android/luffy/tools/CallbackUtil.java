/*
 * Moves callbacks onto the main thread: a Runnable runs at once when already on the main thread
 * and is otherwise posted to a main-looper Handler. The SerializeCallback overload wraps a
 * callback so that both of its methods are delivered the same way.
 */
package com.alibaba.android.luffy.tools;

import android.os.Handler;
import android.os.Looper;

public class CallbackUtil {

    /**
     * Bound to the main looper when the class loads.
     */
    public static Handler sHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable r) {
        // On the main thread the call is synchronous; from other threads it only queues, and the
        // caller continues before r runs.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            r.run();
        } else {
            sHandler.post(r);
        }
    }

    public static SerializeCallback runOnUiThread(final SerializeCallback callback) {

        return new SerializeCallback() {
            @Override
            public void onComplete(final Object data) {
                // data is captured as final so the posted Runnable can hand it over later.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(data);
                    }
                });
            }

            @Override
            public void onFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed();
                    }
                });
            }
        };
    }

    public interface SerializeCallback {
        void onComplete(Object result);

        void onFailed();
    }
}
