/*
 * Callback that receives the RBMessage list once an @-message query completes.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;

import java.util.List;

public interface AtMsgQueryCallback {
    void queryAtMsgCompleted(List<RBMessage> messages);
}
