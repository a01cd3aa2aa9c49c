/*
 * Runs work on the Android main thread. runOnUiThread executes a Runnable at once when the caller
 * is already on the main thread, and otherwise posts it to a shared main-looper handler. The
 * callback overload wraps a UiCallback so that both of its methods are delivered through that same
 * path.
 */
package com.alibaba.android.luffy.tools;

import android.os.Handler;
import android.os.Looper;

public class UiThreads {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable){
        // On the main thread the runnable finishes before this method returns; on any other thread
        // it runs later in the main looper.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()){
            runnable.run();
        }else{
            mainHandler.post(runnable);
        }
    }

    /**
     * The returned wrapper can be handed to background code. Its result is captured and delivered
     * to callback on the main thread.
     */
    public static UiCallback runOnUiThread(final UiCallback callback){
        return new UiCallback() {
            @Override
            public void onComplete(final Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(result);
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

    public interface UiCallback {
        void onComplete(Object result);

        void onFailed();
    }
}
