/*
 * Base class for user-side handlers that gather a config object and send it back to the developer
 * side. Subclasses implement collectInfo. executeCommand checks isValid and looks up the
 * conversation by id, and sendCollectedInfo then places config.toJson() under control.result in
 * the diagnose payload and sends it as an internal custom message that is not saved.
 */
package com.alibaba.mobileim.assisttool.handlers.user;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.assisttool.model.BaseConfig;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWPushInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigCollection<T extends BaseConfig> extends UserOperation {
    private static final String TAG = "ConfigCollection";

    public abstract T collectInfo();

    /**
     * 响应开发端
     */
    public void sendCollectedInfo(YWConversation conversation, T config) {
        WxLog.d(TAG, "sendCollectedInfo:" + (conversation == null));
        if (conversation != null) {
            // config must be non-null, since toString is called on it here. A null conversation,
            // by contrast, skips the whole send.
            WxLog.json(TAG, config.toString());
            JSONObject annotaion = new JSONObject();
            try {
                JSONObject ss = new JSONObject();
                JSONObject control = new JSONObject();
                control.put("opcode", getOperationCode());
                control.put("result", config.toJson());

                // This is the same envelope UserOperation.sendResponse builds, {customType:10,
                // data:{cmd:"diagnose", control:{opcode, result}}}, except that result comes from
                // config.toJson().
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
            conversation.getMessageSender().sendMessage(message, 120, null);
        }
    }

    public void executeCommand(YWIMCore imCore, String conversationId, T t ) {
        // A rejected sender gets no reply at all. A null result from the conversation lookup also
        // ends in no message, because sendCollectedInfo checks for it.
        if( isValid( imCore, conversationId ) ){
            YWConversation conversationByConversationId = imCore.getConversationService()
                                                                .getConversationByConversationId( conversationId );
            sendCollectedInfo( conversationByConversationId, t );
        }
    }
}
