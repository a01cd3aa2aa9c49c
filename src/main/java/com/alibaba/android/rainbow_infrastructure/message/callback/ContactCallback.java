/*
 * Listener for contact changes: one method receives each newly added RBMessage, and the other
 * receives a list of ChatSessionBean contacts to create.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.realm.bean.ChatSessionBean;

import java.util.List;

public interface ContactCallback {

    void onNewMessageAdd(RBMessage rbMessage);

    /**
     * 联系人将创建
     */
    void onContactsCreate(List<ChatSessionBean> contacts);

}
