/*
 * Signals the start and end of a message load and hands over single RBMessage instances to
 * refresh.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;

public interface MessageLoadListener {
    void beginLoadMessage();

    void endLoadMessage();

    void refreshRBMessage(RBMessage message);
}
