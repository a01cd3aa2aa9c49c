/*
 * Runs the owner's onRecallSuccess for the recalled message on the main thread.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

class RecallSuccessRunnable implements Runnable {
    final RecallCallback callback;

    RecallSuccessRunnable(RecallCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.onRecallSuccess(callback.message, callback.rbMessage);
    }
}
