/*
 * Logs a failed send with the engine's two strings and the message's ids, then hands it to
 * onSendFailed on the main thread.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

class SendErrorRunnable implements Runnable{
    final SendCallback callback;
    final String s;
    final String s1;

    SendErrorRunnable(SendCallback callback, String s, String s1) {
        this.callback = callback;
        this.s = s;
        this.s1 = s1;
    }

    @Override
    public void run() {
        StringBuilder stringBuilder = new StringBuilder("getSendWxCallback onException ").append(s).append(", s1 ").append(s1);
        if(callback.message != null) {
            stringBuilder.append(", msg localId ").append(callback.message.localId()).append(", msg id ").append(callback.message.messageId());
        }
        callback.owner.logIm(stringBuilder.toString());
        // Code 0 is passed, and only the first engine string becomes the error text.
        callback.owner.onSendFailed(callback.message, 0, s);
    }
}
