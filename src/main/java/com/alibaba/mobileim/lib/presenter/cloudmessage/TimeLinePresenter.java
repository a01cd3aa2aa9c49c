package com.alibaba.mobileim.lib.presenter.cloudmessage;

import android.content.Context;

import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * The time spans of one conversation whose cloud messages are already in the local store. A query
 * time inside a span is served locally down to the span's small end; merging joins overlapping
 * spans.
 */
public class TimeLinePresenter {

    private final Context mContext;
    private final Account mAccount;
    private final String mUserId;
    private final String mConversationId;
    /** Spans as {big, small}, times in the messages' unit. */
    private final List<long[]> mTimeLine = new ArrayList<long[]>();
    private long mQueryTimeLineSmallTime;
    private boolean mInit;

    public TimeLinePresenter(Context context, Account account, String userId, String conversationId) {
        mContext = context;
        mAccount = account;
        mUserId = userId;
        mConversationId = conversationId;
    }

    public synchronized boolean checkTimeInTimeLine(long queryTime) {
        for (long[] span : mTimeLine) {
            if (queryTime <= span[0] && queryTime >= span[1]) {
                mQueryTimeLineSmallTime = span[1];
                return true;
            }
        }
        return false;
    }

    public synchronized long getQueryTimeLineSmallTime() {
        return mQueryTimeLineSmallTime;
    }

    public synchronized void mergeTimeLine(long bigTime, long smallTime) {
        long big = Math.max(bigTime, smallTime);
        long small = Math.min(bigTime, smallTime);
        List<long[]> merged = new ArrayList<long[]>();
        for (long[] span : mTimeLine) {
            if (span[1] <= big && span[0] >= small) {
                big = Math.max(big, span[0]);
                small = Math.min(small, span[1]);
            } else {
                merged.add(span);
            }
        }
        merged.add(new long[] { big, small });
        mTimeLine.clear();
        mTimeLine.addAll(merged);
        mInit = true;
    }

    public synchronized void setInit(boolean init) {
        mInit = init;
        if (!init) {
            mTimeLine.clear();
            mQueryTimeLineSmallTime = 0;
        }
    }
}
