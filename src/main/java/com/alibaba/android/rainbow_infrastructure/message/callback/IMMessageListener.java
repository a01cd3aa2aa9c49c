/*
 * One listener for everything an IM session reports: login, logout and connection changes,
 * incoming single and tribe messages, history and recent-message results, and send progress.
 * Because it extends TribeEventListener, implementers also take every tribe event. Several methods
 * repeat the signatures of narrower callbacks in this package with a conversationId added, such as
 * onSendSuccess compared with MessageSendCallback.onSuccess.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import com.alibaba.android.rainbow_infrastructure.im.bean.IMContact;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribe;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;

import java.util.List;

//跟消息有关的监听器
public interface IMMessageListener extends TribeEventListener {

    void onLoginSuccess();

    void onLoginError(int code, String message);

    void onDisconnect(int code, String message);

    void onLogoutSuccess();

    void onLogoutError(int code, String message);

    void onReConnecting();

    void onReConnected();

    void receiveSingleMsg(IMContact contact, RBMessage message);

    void receiveTribeMsg(IMTribe tribe, RBMessage message);

    void onQueryConversationHistorySuccess(String conversationId, List<RBMessage> messages);

    void onQueryConversationHistoryError(String conversationId, int code, String message);

    void onRefreshRecentMsg(int count, List<MessageContentBean> messages);

    void onSendSuccess(String conversationId, RBMessage message);

    void onForwardSuccess(boolean success, String conversationId, List<RBMessage> messages);

    void onSendProgress(String conversationId, RBMessage message, int progress);

    void onSendError(String conversationId, RBMessage message, int code, String error);
}
