package com.alibaba.mobileim.lib.presenter.message;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the messages the channel carries into the kit's messages of one account (one packer per
 * account id), and applies withdraw notices (sub type 65360, content: the id of the withdrawn
 * message) to the messages already shown.
 */
public class MsgPacker {

    private static final int SUB_TYPE_WITHDRAW = 65360;

    private static final Map<String, MsgPacker> sPackers = new HashMap<String, MsgPacker>();

    private Account mAccount;

    public static synchronized MsgPacker getMsgPacker(String longUserId) {
        MsgPacker packer = sPackers.get(longUserId);
        if (packer == null) {
            packer = new MsgPacker();
            sPackers.put(longUserId, packer);
        }
        return packer;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    /** The kit's message for the channel's one, put into the conversation when one is named. */
    public Message unpackMessage(IMsg msg, String conversationId) {
        if (!(msg instanceof Message)) {
            return null;
        }
        Message message = (Message) msg;
        if (conversationId != null) {
            message.setConversationId(conversationId);
        }
        return message;
    }

    /**
     * The message of the list that the withdraw notice names, now a withdrawn one (sub type
     * 65360) of the conversation; null when the list does not hold it.
     */
    public Message unpackWithdrawMessage(List<YWMessage> messages, String extra, IMsg withdrawNotice,
            String conversationId) {
        if (messages == null || withdrawNotice == null) {
            return null;
        }
        long withdrawnId;
        try {
            withdrawnId = Long.parseLong(withdrawNotice.getContent());
        } catch (NumberFormatException e) {
            return null;
        }
        for (YWMessage m : messages) {
            if (m instanceof Message && m.getMsgId() == withdrawnId) {
                Message withdrawn = (Message) m;
                withdrawn.setSubType(SUB_TYPE_WITHDRAW);
                withdrawn.setConversationId(conversationId);
                return withdrawn;
            }
        }
        return null;
    }
}
