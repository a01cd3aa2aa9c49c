/*
 * Base class for user-side handlers that answer developer diagnostic commands. A caller stores the
 * operand with setOperand and then calls executeCommand with the conversation id. Subclasses gate
 * their work on isValid and reply through sendResponse, which wraps the opcode and a result object
 * into a diagnose custom message. That message is transparent and is not saved.
 */
package com.alibaba.mobileim.assisttool.handlers.user;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.assisttool.handlers.Operation;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWPushInfo;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 处理开发端联调请求
 */

public abstract class UserOperation implements Operation {

    private static final String TAG = "UserOperation";
    /**
     * Set through setOperand before executeCommand runs; subclasses read it with getOperand.
     */
    private String operand;

    /*私有的白名单
    */
    private static final String[] whiteList = new String[]{"示例甲","示例乙","示例丙","示例丁","示例戊","示例己","示例庚","示例辛"};

    /*
    * 校验这一次操作是不是合法
    */
    public boolean isValid(YWIMCore imCore,String conversationId){
        // Checks run in order. In the daily or test environment every conversation passes.
        // Otherwise an id equal to a fixed prefix plus one listed entry passes. Otherwise the
        // contact found by short snick must be a Contact whose getIsAliEmployee() is 1.
        if( IMChannel.getDomain(SysUtil.sApp) == WXType.WXEnvType.daily || IMChannel.getDomain( SysUtil.sApp ) == WXType.WXEnvType.test){
            return true;
        }
        for(String tmp:whiteList){
            if(("cnhhupan"+tmp).equals(conversationId)){
                return true;
            }
        }
        IYWContact contact = imCore.getContactService().getWXIMContact(AccountUtils.getShortSnick(conversationId));
        WxLog.d(TAG,"IsAliEmployee: "+(contact instanceof Contact ?String.valueOf(((Contact) contact).getIsAliEmployee()):"0"));
        if(contact instanceof Contact){
            if(((Contact) contact).getIsAliEmployee() == 1){
                return true;
            } else if (((Contact) contact).getIsAliEmployee() == 0){
                // A flag of 0 still fails this call. A background getContact for the full
                // conversation id is posted to the pool, and its result is not awaited here.
                final IContactManager contactManager = imCore.getWXContactManager();
                // With no contact manager, no fetch can be queued and the call fails like any
                // other rejected case.
                if( contactManager == null) {
                    return false;
                }
                WXThreadPoolMgr.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        contactManager.getContact(conversationId,null);
                    }
                });
            }
        }
        // Reached when the contact is not a Contact, when its flag is neither 1 nor 0, or after a
        // flag-0 fetch was queued.
        return false;
    }


    public void setOperand(String operand) {
        this.operand = operand;
    }

    public String getOperand() {
        return operand;
    }

    public  abstract void executeCommand(String conversationId);

    public  void sendResponse( YWConversation conversation, JSONObject result){
        WxLog.d(TAG, "sendResponse:" + (conversation == null));
        // A null conversation means no reply is sent. Callers pass the result of a conversation
        // lookup straight in.
        if (conversation != null) {
            JSONObject annotaion = new JSONObject();
            try {
                JSONObject ss = new JSONObject();
                JSONObject control = new JSONObject();
                JSONObject controlData = new JSONObject();
                ss.put("cstmMsgTrans", 1);

                controlData.put("opcode", getOperationCode() );
                controlData.put( "result", result );

                // The envelope sent is {customType:10, data:{cmd:"diagnose", control:{opcode,
                // result}}}, with the caller's result object nested as-is.
                control.put("cmd", "diagnose");
                control.put("control", controlData);

                annotaion.put("customType", 10);
                annotaion.put("data", control);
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
}
