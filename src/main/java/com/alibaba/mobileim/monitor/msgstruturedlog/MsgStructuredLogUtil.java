/*
 * Keeps, in memory, a structured log of each message's steps (send, send ack, receive, read),
 * keyed by the account's lid and the message id. Each public step method passes its message to the
 * synchronized record, which appends one JSON entry to that message's list. getMsgStructuredLog
 * reads the list back under the same class lock and wraps it with the given from and to. The map
 * and its key order list are shared static state, capped at MAX_MESSAGES keys by dropping the
 * oldest key.
 */
package com.alibaba.mobileim.monitor.msgstruturedlog;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.presenter.account.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The structured log of each message's life in this process (sent, acked by the server,
 * received, read), by account and message id, with the conversation and the server time of each
 * step. A log is read back by message id and handed to the log output.
 */
public class MsgStructuredLogUtil {

    private static final String TAG = "MsgStructuredLogUtil";
    /**
     * Cap on distinct message keys kept; on the 501st new key the key first recorded longest ago
     * loses all its steps.
     */
    private static final int MAX_MESSAGES = 500;

    /**
     * Steps per key in the order they were recorded; it is read and written only inside the
     * synchronized methods.
     */
    private static final Map<String, List<JSONObject>> sLogs = new HashMap<String, List<JSONObject>>();
    /**
     * Keys in the order of their first step; index 0 is the next to be evicted.
     */
    private static final List<String> sOrder = new ArrayList<String>();

    public static void sendMsg(Account account, String conversationId, YWMessage message, long serverTime) {
        if (message != null) {
            record(account, message.getMsgId(), "send", conversationId, message.getAuthorId(), serverTime);
        }
    }

    public static void recSendMsgAck(Account account, String conversationId, YWMessage message, long serverTime) {
        if (message != null) {
            record(account, message.getMsgId(), "sendAck", conversationId, message.getAuthorId(), serverTime);
        }
    }

    /**
     * A null list records nothing; every element of a non-null list gets its own receive step with
     * the same server time.
     */
    public static void receiveMsg(Account account, String conversationId, List<IMsg> messages, long serverTime) {
        if (messages == null) {
            return;
        }
        for (IMsg msg : messages) {
            record(account, msg.getMsgId(), "receive", conversationId, msg.getAuthorId(), serverTime);
        }
    }

    public static void readMsg(Account account, String conversationId, IMsg message, long serverTime) {
        if (message != null) {
            record(account, message.getMsgId(), "read", conversationId, message.getAuthorId(), serverTime);
        }
    }

    /** The steps logged for the message: {"msgId","from","to","steps":[{"step","cvsId","author","time"}]}. */
    public static synchronized JSONObject getMsgStructuredLog(Account account, long msgId, String from, String to) {
        JSONObject log = new JSONObject();
        try {
            log.put("msgId", msgId);
            log.put("from", from);
            log.put("to", to);
            JSONArray steps = new JSONArray();
            // An unknown or evicted key gives an empty steps array; from and to are only echoed,
            // never checked against the steps.
            List<JSONObject> recorded = sLogs.get(keyOf(account, msgId));
            if (recorded != null) {
                for (JSONObject step : recorded) {
                    steps.put(step);
                }
            }
            log.put("steps", steps);
        } catch (JSONException e) {
            WxLog.w(TAG, e);
        }
        return log;
    }

    /** There is no log server in this build: the log goes to the kit's log output. */
    public static void sendLogDataToServer(Account account, JSONObject log) {
        if (log != null) {
            WxLog.i(TAG, log.toString());
        }
    }

    private static synchronized void record(Account account, long msgId, String step, String conversationId,
            String authorId, long serverTime) {
        String key = keyOf(account, msgId);
        List<JSONObject> steps = sLogs.get(key);
        if (steps == null) {
            steps = new ArrayList<JSONObject>();
            sLogs.put(key, steps);
            sOrder.add(key);
            // The new key is added before the size check, so the key removed is always an older
            // one; with 500 keys stored, a new one makes 501 and sOrder index 0 goes.
            if (sOrder.size() > MAX_MESSAGES) {
                sLogs.remove(sOrder.remove(0));
            }
        }
        JSONObject entry = new JSONObject();
        try {
            entry.put("step", step);
            entry.put("cvsId", conversationId);
            entry.put("author", authorId);
            entry.put("time", serverTime);
        } catch (JSONException e) {
            WxLog.w(TAG, e);
        }
        // The entry is appended even when filling it failed part way.
        steps.add(entry);
    }

    private static String keyOf(Account account, long msgId) {
        // For lid "abc" and id 42 the key is "abc_42"; with no account it is "_42".
        return (account == null ? "" : account.getLid()) + "_" + msgId;
    }
}
