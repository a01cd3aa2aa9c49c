/*
 * Reports a failed recall on the main thread through the listener's onSendError, with code 0 and
 * both engine strings joined by a comma, under the tribe id or the target id.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

class RecallErrorRunnable implements Runnable {

    final RecallCallback callback;
    final String s;
    final String s1;

    RecallErrorRunnable(RecallCallback callback, String s, String s1) {
        this.callback = callback;
        this.s = s;
        this.s1 = s1;
    }

    @Override
    public void run() {
        if (callback.owner.listener != null) {
            String id = callback.rbMessage.isTribe() ? Long.toString(callback.rbMessage.getTribeId()) : callback.rbMessage.getTargetId();
            callback.owner.listener.onSendError(id, callback.rbMessage, 0, s + ", " + s1);
        }
    }
}
