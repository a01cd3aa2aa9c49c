package com.alibaba.mobileim.lib.presenter.cloudmessage;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one conversation's messages from the local store by time, and asks the server for older
 * ones. The callback gets (List of Message, next key); an empty next key means the server has
 * nothing older.
 */
public class CloudMessagePresenter {

    private static final String TAG = "CloudMessagePresenter";

    private final Context mContext;
    private final Account mAccount;
    private final YWConversationType mConversationType;
    private final String mUserId;
    private final String mConversationId;
    private final long mTribeId;
    private IWxCallback mCallBack;

    public CloudMessagePresenter(Context context, Account account, YWConversationType conversationType,
            String userId, String conversationId, long tribeId) {
        mContext = context;
        mAccount = account;
        mConversationType = conversationType;
        mUserId = userId;
        mConversationId = conversationId;
        mTribeId = tribeId;
    }

    public void setCallBack(IWxCallback callBack) {
        mCallBack = callBack;
    }

    /** Requests are answered before they return, so none is ever still running. */
    public boolean isRequestingData() {
        return false;
    }

    /**
     * The in-process server stand-in keeps no cloud copy of the messages: every message it
     * delivered is in the local store already, so the server's answer is an empty page with no
     * next key.
     */
    public void requestServerMessage(long queryTime, long minTime, int count) {
        if (mCallBack != null) {
            mCallBack.onSuccess(new ArrayList<Message>(), "");
        }
    }

    /** The messages around one tribe message; the server stand-in keeps none beyond the store. */
    public void requestTribeContextMessage(IWxCallback callback, boolean fetchForward, int backRange,
            long msgSendTime, String msgSendUserId, long filterTime, int messageCount) {
        List<Message> messages = getLocalMessage(fetchForward ? Long.MAX_VALUE : msgSendTime, filterTime,
                null, messageCount);
        if (callback != null) {
            callback.onSuccess(messages);
        }
    }

    /**
     * Up to count messages (all for count <= 0) with smallTime <= time < queryTime, and those at
     * queryTime that equalList does not hold yet, newest first.
     */
    public List<Message> getLocalMessage(long queryTime, long smallTime, List<Message> equalList, int count) {
        List<Message> result = new ArrayList<Message>();
        Cursor cursor = null;
        try {
            cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, Constract.Messages.CONTENT_URI,
                    mAccount.getLid(), null, "conversationId=? and time<=? and time>=?",
                    new String[] { mConversationId, String.valueOf(queryTime), String.valueOf(smallTime) },
                    "time desc");
            while (cursor != null && cursor.moveToNext() && (count <= 0 || result.size() < count)) {
                Message message = new Message(cursor);
                // Messages at the query time itself were shown already unless equalList lacks them.
                if (message.getTime() == queryTime && (equalList == null || contains(equalList, message))) {
                    continue;
                }
                result.add(message);
            }
        } catch (Exception e) {
            WxLog.w(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public List<Message> getLocalAllMessage(long queryTime, long smallTime) {
        return getLocalMessage(queryTime, smallTime, null, 0);
    }

    /** Keeps the page in time order, newest last, as the list shows it; at most count of them. */
    public void dealWithMessage(List<Message> messages, long queryTime, int count) {
        if (messages == null) {
            return;
        }
        java.util.Collections.reverse(messages);
        while (count > 0 && messages.size() > count) {
            messages.remove(0);
        }
    }

    private static boolean contains(List<Message> list, Message message) {
        if (list == null) {
            return false;
        }
        for (Message m : list) {
            if (m.getMsgId() == message.getMsgId()) {
                return true;
            }
        }
        return false;
    }
}
