/*
 * Fetches the structured log for one message named in the operand, uploads it, and echoes it back
 * to the developer side. Validation, log lookup and upload run on a WXThreadPoolMgr task. The
 * reply is then posted to the main looper, which performs the conversation lookup and calls
 * sendResponse.
 */
package com.alibaba.mobileim.assisttool.handlers.user;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.monitor.msgstruturedlog.MsgStructuredLogUtil;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class UMsgStructuredLogCollection extends LogCollection {
    private static final String TAG = "UMsgStructuredLog";

    private final YWIMCore imCore;

    public UMsgStructuredLogCollection(YWIMCore imCore) {
        this.imCore = imCore;
    }

    @Override
    public String getOperationCode() {
        return "msg.structuredlog";
    }

    @Override
    public void executeCommand(final String conversationId) {
        WXThreadPoolMgr.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isValid(imCore, conversationId)) {

                    final String operand = getOperand();
                    // A null or empty operand ends the task with no reply. The operand must be
                    // JSON such as {"msgId":123,"from":"a","to":"b"}. A missing or mistyped key
                    // throws JSONException, which is logged and also produces no reply.
                    if (!TextUtils.isEmpty(operand)) {
                        try {
                            JSONObject jsonObject = new JSONObject(operand);
                            long msgId = jsonObject.getLong("msgId");
                            String from = jsonObject.getString("from");
                            String to = jsonObject.getString("to");

                            final JSONObject logObject = MsgStructuredLogUtil.getMsgStructuredLog(imCore.getWxAccount(), msgId, from, to);
                            WxLog.json(TAG, logObject.toString());
                            //上传至日志服务器
                            MsgStructuredLogUtil.sendLogDataToServer(imCore.getWxAccount(), logObject);

                            // A new main-looper Handler is created for each command, so the
                            // conversation lookup and sendResponse run on the main thread rather
                            // than on the pool thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    YWConversation conversation = imCore.getConversationService().getConversationByConversationId(conversationId);
                                    sendResponse(conversation, logObject);
                                }
                            });
                        } catch (JSONException e) {
                            WxLog.e(TAG, "executeCommand: ",e );
                        }
                    }
                }
            }
        });
    }
}
