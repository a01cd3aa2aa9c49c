/*
 * Base class for developer-side diagnostic handlers. A handler is first bound to a conversation;
 * sendCommand then wraps the subclass's operation code and an operand into a diagnose JSON payload
 * and sends it as an internal, transparent custom message that is not saved. Subclasses supply the
 * operation code through Operation and a readable description through getOperationDesc.
 */
package com.alibaba.mobileim.assisttool.handlers.developer;

import android.text.TextUtils;

import com.alibaba.mobileim.assisttool.handlers.Operation;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWPushInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeveloperOperation implements Operation {
    private static final String TAG = "DeveloperOperation";
    private String operand;

    private YWConversation conversation;
    /**
     * 发送命令到客服端
     */
    public void sendCommand(String operand) {
        // Logs true when no conversation is bound, and in that case nothing is sent, so
        // bindConversation must be called before sendCommand.
        WxLog.d(TAG, "sendCommand:" + (conversation == null));
        if (conversation != null) {
            JSONObject annotaion = new JSONObject();
            try {
                JSONObject ss = new JSONObject();
                JSONObject control = new JSONObject();
                control.put("opcode", getOperationCode());
                // A null or empty operand is sent as an empty string, so the field is always
                // present. The parameter shadows the field set by setOperand.
                control.put("operand", TextUtils.isEmpty(operand) ? "" : operand);

                ss.put("cmd", "diagnose");
                ss.put("control", control);

                annotaion.put("customType", 10);
                annotaion.put("data", ss);
            } catch (JSONException e) {
            }
            YWCustomMessageBody msg = new YWCustomMessageBody();
            String value = annotaion.toString();
            msg.setContent(value);
            msg.setTransparentFlag(1);
            YWMessage message = YWMessageChannel.createInternalCustomMessage(msg);
            YWPushInfo pushInfo = new YWPushInfo(0, null, null, null);
            message.setPushInfo(pushInfo);
            message.setNeedSave(false);
            // The payload is {customType:10, data:{cmd:"diagnose", control:{opcode, operand}}}. It
            // is sent with a null callback, so the outcome of the send is not reported back here.
            conversation.getMessageSender().sendMessage(message, 120, null);
        }
    }

    public void bindConversation(YWConversation conversation) {
        this.conversation = conversation;
    }

    public void unBindConversation() {
        this.conversation = null;
    }

    public void setOperand(String operand) {
        this.operand = operand;
    }

    public String getOperand() {
        return operand;
    }

    public abstract String getOperationDesc();
}
