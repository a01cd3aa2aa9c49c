/*
 * Every call takes a userId naming the account it is about. Through it go registration, the
 * UI-invalidate flag, the back door, the developer and user operation handlers, and response
 * listeners.
 */
package com.alibaba.mobileim.assisttool;

import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.assisttool.handlers.developer.DeveloperOperation;
import com.alibaba.mobileim.assisttool.handlers.user.UserOperation;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The diagnose assist tool of one account: developer side operations send commands, user side
 * operations answer them.
 */
public interface IAssistTool {

    void registerAssistTool(String userId, YWAccount account);

    boolean isNeedInvalidateUI(String userId);

    void setNeedInvalidateUI(String userId, boolean needInvalidateUI);

    void openBackDoor(String userId);

    void registerDevOperationHandler(String userId, DeveloperOperation operationHandler);

    void registerUserOperationHandler(String userId, UserOperation operationHandler);

    boolean isSupportAssistTool(String userId);

    void reInit(String userId, YWConversation conversation);

    void reset(String userId);

    /**
     * Returns the account's developer operations in a ConcurrentHashMap, a type that allows reads
     * and writes from several threads.
     */
    ConcurrentHashMap<String, DeveloperOperation> getDeveloperOperationMap(String userId);

    void addAssistResponseListener(String userId, AssistResponseListener listener);
}
