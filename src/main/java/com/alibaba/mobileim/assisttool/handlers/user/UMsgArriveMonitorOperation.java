/*
 * Switches a per-user preference that enables monitoring of each message arrival, then
 * acknowledges with {"result":1}. The preference key is the long user id followed by a fixed
 * suffix. An operand of "1" enables monitoring, and any other value, including null, disables it.
 * A rejected sender changes nothing and gets no reply.
 */
package com.alibaba.mobileim.assisttool.handlers.user;

import android.text.TextUtils;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

import org.json.JSONObject;

public class UMsgArriveMonitorOperation  extends UserOperation{

    private final YWIMCore imCore;

    public UMsgArriveMonitorOperation(YWIMCore imCore) {
        this.imCore = imCore;
    }

    @Override
    public String getOperationCode() {
        return "msg.arrive.monitor";
    }

    @Override
    public void executeCommand(String conversationId) {
        if (!isValid(imCore, conversationId)) {
            return;
        }
        String operand = getOperand();
        IMPrefsTools.setBooleanPrefs(SysUtil.sApp, imCore.getUserContext().getLongUserId() + "_enable_monitor_per_msg_arrive", TextUtils.equals("1", operand));
        JSONObject result = new JSONObject();
        try {
            result.put("result",1);
        }catch (Exception e){

        }
        sendResponse(imCore.getConversationService().getConversationByConversationId( conversationId ),result );
    }
}
