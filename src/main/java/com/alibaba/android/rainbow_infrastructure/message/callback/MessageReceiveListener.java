/*
 * Receives incoming messages, one method for single chats with the sending IMContact and one for
 * tribes with the IMTribe; IMMessageListener declares the same two methods.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import com.alibaba.android.rainbow_infrastructure.im.bean.IMContact;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribe;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;

public interface MessageReceiveListener {
    void receiveSingleMsg(IMContact contact, RBMessage message);

    void receiveTribeMsg(IMTribe tribe, RBMessage message);
}
