package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.List;

/**
 * Hears the messages pushed to the account in a tribe.
 */
public interface IYWTribePushListener {

    void onPushMessage(YWTribe tribe, List<YWMessage> messages);
}
