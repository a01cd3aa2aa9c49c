/*
 * Routes every assist-tool call for a user to the AssistToolManager returned by
 * getInstance(userId), so each method here only delegates and keeps no state of its own.
 * registerAssistTool wires the built-in handlers. For device config, normal logs, structured
 * message logs and arrival monitoring, it registers a developer-side handler paired with a
 * user-side handler that receives the account's IMCore. IM config and app config get only
 * developer-side handlers. The other methods forward UI-refresh flags, the back door switch,
 * conversation binding, reset, listener registration and handler lookups unchanged to that
 * manager.
 */
package com.alibaba.mobileim.assisttool;

import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.assisttool.handlers.developer.DAppConfigCollection;
import com.alibaba.mobileim.assisttool.handlers.developer.DIMConfigCollection;
import com.alibaba.mobileim.assisttool.handlers.developer.DMsgArriveMonitorOperation;
import com.alibaba.mobileim.assisttool.handlers.developer.DMsgStructuredLogCollection;
import com.alibaba.mobileim.assisttool.handlers.developer.DNormalLogCollection;
import com.alibaba.mobileim.assisttool.handlers.developer.DPhoneConfigCollection;
import com.alibaba.mobileim.assisttool.handlers.developer.DeveloperOperation;
import com.alibaba.mobileim.assisttool.handlers.user.UMsgArriveMonitorOperation;
import com.alibaba.mobileim.assisttool.handlers.user.UMsgStructuredLogCollection;
import com.alibaba.mobileim.assisttool.handlers.user.UNormalLogCollection;
import com.alibaba.mobileim.assisttool.handlers.user.UPhoneConfigCollection;
import com.alibaba.mobileim.assisttool.handlers.user.UserOperation;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.concurrent.ConcurrentHashMap;

public class IMAssistTool implements IAssistTool {

    @Override
    public void registerAssistTool(String userId, YWAccount account) {

        /**
         *
         * 1. 自动收集相关信息
         */
        //设备信息
        AssistToolManager.getInstance(userId).registerDevOperationHandler(new DPhoneConfigCollection());
        // account must be non-null and have a user context, because getUserContext().getIMCore()
        // is dereferenced here. If it throws, the device developer handler from the line above is
        // already registered but no user handler is.
        AssistToolManager.getInstance(userId).registerUserOperationHandler(new UPhoneConfigCollection(account.getUserContext().getIMCore()));

        //普通日志
        AssistToolManager.getInstance(userId).registerDevOperationHandler(new DNormalLogCollection());
        AssistToolManager.getInstance(userId).registerUserOperationHandler(new UNormalLogCollection(account.getUserContext().getIMCore()));

        //消息结构化日志
        AssistToolManager.getInstance(userId).registerDevOperationHandler(new DMsgStructuredLogCollection());
        AssistToolManager.getInstance(userId).registerUserOperationHandler(new UMsgStructuredLogCollection(account.getUserContext().getIMCore()));

        //消息到达监控
        AssistToolManager.getInstance(userId).registerDevOperationHandler(new DMsgArriveMonitorOperation());
        AssistToolManager.getInstance(userId).registerUserOperationHandler(new UMsgArriveMonitorOperation(account.getUserContext().getIMCore()));

        /**
         * 2. 手动输入相关信息体现
         */
        //IM配置信息
        AssistToolManager.getInstance(userId).registerDevOperationHandler(new DIMConfigCollection());

        //APP端配置信息
        AssistToolManager.getInstance(userId).registerDevOperationHandler(new DAppConfigCollection());
    }


    @Override
    public boolean isNeedInvalidateUI(String userId) {
        return AssistToolManager.getInstance(userId).isNeedInvalidateUI();
    }

    @Override
    public void setNeedInvalidateUI(String userId, boolean flag) {
        AssistToolManager.getInstance(userId).setNeedInvalidateUI(flag);
    }

    @Override
    public void openBackDoor(String userId) {
        AssistToolManager.getInstance(userId).openBackDoor();
    }

    @Override
    public void registerDevOperationHandler(String userId, DeveloperOperation operationHandler) {
        AssistToolManager.getInstance(userId).registerDevOperationHandler(operationHandler);
    }

    @Override
    public void registerUserOperationHandler(String userId, UserOperation operationHandler) {
        AssistToolManager.getInstance(userId).registerUserOperationHandler(operationHandler);
    }

    @Override
    public boolean isSupportAssistTool(String userId) {
        return AssistToolManager.getInstance(userId).isSupportAssistTool();
    }

    @Override
    public void reInit(String userId, YWConversation conversation) {
        AssistToolManager.getInstance(userId).reInit(conversation);
    }

    @Override
    public void reset(String userId) {
        AssistToolManager.getInstance(userId).reset();
    }

    @Override
    public ConcurrentHashMap<String, DeveloperOperation> getDeveloperOperationMap(String userId) {
        return AssistToolManager.getInstance(userId).getDeveloperOperationMap();
    }

    @Override
    public void addAssistResponseListener(String userId, AssistResponseListener listener) {
        AssistToolManager.getInstance(userId).addAssistResponseListener(listener);
    }
}
