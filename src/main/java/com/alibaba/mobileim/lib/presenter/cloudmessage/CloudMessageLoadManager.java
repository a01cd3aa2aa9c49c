/*
 * Loads one conversation's cloud-stored message history a page at a time, choosing between the
 * local database and a server request. getCloudMessages and loadMoreCloudMessages record the UI
 * callback, notify target and page size. The work then runs on a worker thread, either reading
 * local rows when the conversation is marked synced or going through startLoadCloudMessage, which
 * checks the timeline presenter to decide whether local rows are enough. Server replies reach
 * mCallBack, which updates sync state and the timeline. Replies, timeouts, errors and the offline
 * case all end in postFinishMessages, which builds the final list and posts it to the main thread
 * through AutoCloudChatNotify.
 */
package com.alibaba.mobileim.lib.presenter.cloudmessage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.common.CloudTcpChannelSocket;
import com.alibaba.mobileim.channel.cloud.itf.CloudGetQStatRequest;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.cloud.AutoCloudChatNotify;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves a single conversation identified by user id, tribe id and conversation id. While the
 * cloud presenter reports a request in flight, new load requests are ignored.
 */
public class CloudMessageLoadManager implements ICloudMessageManager {
    private Account mAccount;

    private Context mContext;

    private TimeLinePresenter mTimeLinePresenter;

    private CloudMessagePresenter mCloudMessagePresenter;

    private Handler mainHandler;

    private long mTribeId;

    private String mConversationId;

    /**
     * Conversation time in seconds. setQueryTime never lets the query time fall below it, and a
     * synced local page is rejected when its last message is older than it.
     */
    private long mConversationTime;

    /**
     * Upper time bound in seconds for the current page. It comes from server time on a first load
     * or from lastTime on load-more, and every local fallback query in postFinishMessages reuses
     * it.
     */
    private long mQueryTime;

    private String mUserId;

    private List<Message> mMessageList;

    private static final String TAG = CloudMessageLoadManager.class.getSimpleName();

    private IWxCallback mUICallBack;

    /**
     * Page size; defaults to 20 and is overwritten by each load call.
     */
    private int mCount = 20;

    /**
     * Time actually sent to the server, which can be the timeline's small time instead of the
     * query time; mCallBack also uses it as the upper end when merging the timeline.
     */
    private long realQueryTime;

    private AutoCloudChatNotify mNotify;

    /**
     * Lower bound passed to local and server queries; messageSmallTime is reset to it once the
     * server returns no next key.
     */
    private final long MIN_CLOUD_MESSAGE_TIME = 0;
    /**
     * Time of the last message in the latest server page, used as the lower bound when a page-1
     * result must be re-read locally.
     */
    private long messageSmallTime;

    /**
     * Collects messages whose time equals the query time or the first message's time after each
     * page and is passed into every getLocalMessage call; only recycleManager empties it.
     */
    private List<Message> checkMessageTimeEqualList = null;

    public CloudMessageLoadManager(Context context, Account account,
                                   YWConversationType conversationType, String userId, long tribeId, String conversationId) {
        mContext = context;
        mAccount = account;
        mTribeId = tribeId;
        mConversationId = conversationId;
        mUserId = userId;
        // mCallBack is a field initializer, so it already exists when init registers it with the
        // presenter.
        this.init(conversationType);
    }

    /**
     * Does not call init, so both presenters, mainHandler and checkMessageTimeEqualList stay null
     * for instances built this way.
     */
    public CloudMessageLoadManager(Account account, Context context) {
        mContext = context;
        mAccount = account;

    }

    private void init(YWConversationType conversationType) {
        mTimeLinePresenter = new TimeLinePresenter(mContext, mAccount, mUserId,
                mConversationId);
        mCloudMessagePresenter = new CloudMessagePresenter(mContext, mAccount,
                conversationType, mUserId, mConversationId, mTribeId);
        mCloudMessagePresenter.setCallBack(mCallBack);
        // Binding to the main looper makes every notify, UI callback and timeout timer run on the
        // UI thread, whichever worker thread posts them.
        mainHandler = new Handler(Looper.getMainLooper());
        checkMessageTimeEqualList = new ArrayList<>();
    }

    @Override
    public void setCloudState(final boolean state, final IWxCallback callback) {

    }

    @Override
    public void cancelLoadMessage(final String sessionId, final Object extra,
                                  final AutoCloudChatNotify notify, final IWxCallback callback) {
    }


    /**
     * Builds a queue-status request from the actor id and the server time in seconds, then sends
     * it over the TCP channel; callback.onSuccess receives the string under result.stat.
     */
    @Override
    public void getCloudState(final IWxCallback callback) {
        CloudGetQStatRequest getQStatRequest = new CloudGetQStatRequest();
        String actor = getActor();
        long now = mAccount.getServerTime() / 1000;
        getQStatRequest.addActor(actor);
        getQStatRequest.addNow(now);
        // A failure while adding the token or key is only logged, and the request is still sent
        // without them.
        try {
            getQStatRequest.addToken(mAccount.getWXContext().asInterface().getCloudToken(),
                    now, actor);
            getQStatRequest.addKey(mAccount.getWXContext().asInterface().getCloudUniqKey());
        } catch (Exception e) {
            WxLog.e("WxException", e.getMessage(), e);
        }

        CloudTcpChannelSocket.request(mAccount.getWXContext(), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                String send = (String) result[0];
                WxLog.e(TAG, "--getCloudState--" + send);

                try {
                    JSONObject obj = new JSONObject(send);
                    // When code is nonzero or parsing throws, the callback is not called at all;
                    // only a channel error reaches callback.onError.
                    if (obj != null && obj.getInt("code") == 0) {
                        String LOGIC_TOP = "result";
                        String STAT = "stat";
                        JSONObject result_obj = obj.getJSONObject(LOGIC_TOP);
                        String cloudStat = result_obj.getString(STAT);
                        callback.onSuccess(cloudStat);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
                WxLog.e(TAG, "--getCloudState onError-- code" + code + " info " + info);
                callback.onError(code, info);
            }
        }, 8194, getQStatRequest.getRequestParamForTcpChannel());
    }

    /**
     * Converts the logged-in context id with AccountUtils.hupanIdToTbId.
     */
    protected String getActor() {
        return AccountUtils.hupanIdToTbId(mAccount.getWXContext().getID());
    }

    @Override
    public void getCloudMessages(final IWxCallback uiCallBack, final AutoCloudChatNotify pNotify, long time, int count) {

        // A second call during an active request is dropped and its callback and notify are never
        // stored.
        if (mCloudMessagePresenter.isRequestingData()) {
            WxLog.v(TAG, "isRequesting getCloudMessages return");
            return;
        }
        WxLog.i(TAG, "getCloudMessages " + mConversationId);
        mUICallBack = uiCallBack;
        this.mNotify = pNotify;
        mCount = count;
        mConversationTime = time;
        setQueryTime();

        WxLog.e(TAG, "--查询时间--" + mQueryTime);
        getInitDataOrSyncRecentMessage();
    }

    /**
     * Converts server milliseconds to seconds and clamps up to the conversation time; for example,
     * server time 5,000 ms gives 5, and with conversation time 8 the query time becomes 8.
     */
    private void setQueryTime() {
        mQueryTime = mAccount.getServerTime() / 1000;

        if (mQueryTime < mConversationTime) {
            mQueryTime = mConversationTime;
        }
    }

    /**
     * 是否是千牛
     *
     * @return
     */
    private boolean isQianNiu() {
        // Returns true only when the channel app id equals 1.
        return IMChannel.getAppId() == 1;
    }

    @Override
    public void loadMoreCloudMessages(IWxCallback uiCallBack, AutoCloudChatNotify pNotify, long lastTime, int count) {

        if (mCloudMessagePresenter.isRequestingData()) {
            WxLog.v(TAG, "isRequesting loadMoreCloudMessages return");
            return;
        }
        mUICallBack = uiCallBack;
        this.mNotify = pNotify;
        // Uses lastTime directly as the page's upper bound and skips the synced-local check, going
        // straight to getCloudMessages(long), which also posts onStartAutoSync.
        mQueryTime = lastTime;
        mCount = count;
        WxLog.i(TAG, "loadMoreCloudMessages " + mQueryTime + " count " + mCount + " " + mConversationId);
        getCloudMessages(mQueryTime);
    }

    @Override
    public void getCloudMessages(final IWxCallback uiCallBack, final AutoCloudChatNotify pNotify,
                                 final List<YWMessage> messageList, final boolean needAttacement,
                                 String aposevidence, final boolean reverse, boolean
                                         spareAc, boolean spareMasterWw, boolean spareMasterAc,
                                 long latestTime) {
        WxLog.e(TAG, "--getCloudMessages 老的--");
    }

    /**
     * Fetches messages around one sent message; the result goes to mSyncMsgContextCallback and
     * straight to the UI callback, not through mNotify or postFinishMessages.
     */
    @Override
    public void getCloudMsgContextMsgs(final IWxCallback pUICallBack, final boolean fetchForward, final int backRange,
                                       final long msgSendTime, final String msgSendUerId, final long filterTime, final int messageCount) {
        if (mCloudMessagePresenter.isRequestingData()) {
            WxLog.v(TAG, "isRequesting getCloudMsgContextMsgs return");
            return;
        }
        mCount = messageCount;
        mUICallBack = pUICallBack;
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                // The 10-second guard is posted to the main handler from the worker thread before
                // the presenter request starts.
                startAtMessageTimer();
                mCloudMessagePresenter.requestTribeContextMessage(mSyncMsgContextCallback, fetchForward, backRange, msgSendTime, msgSendUerId, filterTime, messageCount);
            }
        });

    }

    private void getInitDataOrSyncRecentMessage() {
        //走本地同步
        if (CloudSynInfo.checkSyncedCloudMessage(mAccount.getLid() + mConversationId)) {
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    final List<Message> messagePo = mCloudMessagePresenter.getLocalMessage(mQueryTime, 0, checkMessageTimeEqualList, mCount);
                    // A local page counts only if it is non-empty and its last message is no older
                    // than the conversation time; for example, conversation time 100 with a last
                    // message at 90 falls through to a cloud fetch.
                    if (messagePo != null && messagePo.size() > 0 && messagePo.get(messagePo.size() - 1).getTime() >= mConversationTime) {
                        //如果同步消息成功则查消息
                        WxLog.d(TAG, "--同步成功走本地--- size is " + messagePo.size() + " " + messagePo.get(messagePo.size() - 1).getTime() + " " + mQueryTime + " " + mConversationTime);
                        postFinishMessages(4, messagePo);
                    } else {
                        WxLog.e(TAG, "会话时间和消息时间不一样");
                        if (messagePo == null || messagePo.size() == 0) {
                            WxLog.e(TAG, "本地消息为空");
                        }
                        getCloudMessages(mQueryTime);
                    }
                }
            });

        } else {
            // Recomputes the query time from the current server time before the first fetch.
            setQueryTime();
            WxLog.d(TAG, "--第一次同步消息时间---" + getFormatTime(mQueryTime) + " 秒值 " + mQueryTime);
            getCloudMessages(mQueryTime);
        }
    }


    /**
     * Posts onStartAutoSync to the main thread, then runs the load on a worker thread, because
     * startLoadCloudMessage reads the database.
     */
    private void getCloudMessages(final long queryTime) {
        //走拉取云端
        startAutoSync();
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                startLoadCloudMessage(queryTime);
            }
        });
    }

    /**
     * When the query time lies in a recorded timeline range, local rows between it and the range's
     * small time are read first. With mCount 20: 0 rows asks the server at queryTime; 20 rows
     * finish with code 4; 12 rows with small time 0 finish with code 3; 12 rows with small time 50
     * ask the server from 50. Outside any range the server is asked at queryTime.
     */
    private void startLoadCloudMessage(long queryTime) {

        if (mTimeLinePresenter.checkTimeInTimeLine(queryTime)) {
            final List<Message> checkMessagePos = mCloudMessagePresenter.getLocalMessage(queryTime, mTimeLinePresenter.getQueryTimeLineSmallTime(), checkMessageTimeEqualList, mCount);
            if (checkMessagePos == null || checkMessagePos.size() == 0) {
                realQueryTime = queryTime;
                requestMessage(realQueryTime);
                return;
            }
            if (checkMessagePos != null && checkMessagePos.size() == mCount) {
                //查询本地数据库是够已经满足mCount 条数据则直接返回消息信息
                postFinishMessages(4, checkMessagePos);
                return;
            } else if (checkMessagePos != null && checkMessagePos.size() < mCount) {
                realQueryTime = mTimeLinePresenter.getQueryTimeLineSmallTime();
                if (realQueryTime == 0) {
                    postFinishMessages(3, checkMessagePos);
                    return;
                }
            }

        } else {
            realQueryTime = queryTime;
        }
        requestMessage(realQueryTime);
    }

    /**
     * Online, it arms the 10-second timeout and sends the realQueryTime field, which every caller
     * sets to queryTime first. Offline, it reads local rows and finishes with code 17.
     */
    private void requestMessage(long queryTime) {
        if (!YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
            startTimer();
            mCloudMessagePresenter.requestServerMessage(realQueryTime, MIN_CLOUD_MESSAGE_TIME, mCount);
        } else {
            List<Message> message = mCloudMessagePresenter.getLocalMessage(queryTime, MIN_CLOUD_MESSAGE_TIME, checkMessageTimeEqualList, mCount);
            postFinishMessages(17, message);
        }
    }

    /**
     * Detaching the presenter callback keeps late server replies from reaching this object; the
     * timeline is marked uninitialized so it is rebuilt on next use.
     */
    @Override
    public void recycleManager() {
        if (mCloudMessagePresenter != null) {
            mCloudMessagePresenter.setCallBack(null);
        }
        mUICallBack = null;
        mNotify = null;
        if (mMessageList != null)
            mMessageList.clear();
        if (checkMessageTimeEqualList != null)
            checkMessageTimeEqualList.clear();
        if (mTimeLinePresenter != null)
            mTimeLinePresenter.setInit(false);
    }

    /**
     * Expects result[0] as the message list and result[1] as the next key; fewer than two entries
     * go to doError(0), which finishes with code 4.
     */
    private IWxCallback mCallBack = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            if (result == null || result.length < 2) {
                doError(0);
                return;
            }
            List<Message> messageList = (List<Message>) result[0];
            mNextKey = (String) result[1];
            if (messageList != null && messageList.size() > 0) {
                // The last list element's time becomes the lower bound for this page.
                messageSmallTime = Long.valueOf(messageList.get(messageList.size() - 1).getTime());
                //同步后 全部数据已经拉取到表中
                if (messageList.size() == mCount) {
                    CloudSynInfo.setSyncedMessage(mAccount.getLid() + mConversationId, true);
                }
            }
            if (TextUtils.isEmpty(mNextKey)) {
                CloudSynInfo.setSyncedMessage(mAccount.getLid() + mConversationId, true);
                WxLog.e(TAG, "当nextkey 为空 messageSmallTime 拉到低 0");
                messageSmallTime = MIN_CLOUD_MESSAGE_TIME;
            }

            if (mTimeLinePresenter != null && messageList != null && messageList.size() > 0) {
                if (TextUtils.isEmpty(mNextKey)) {
                    // The timeline grows only when the server has no more pages, covering
                    // realQueryTime down to 0; for example, a query at 500 records 500 to 0 as
                    // fully fetched.
                    mTimeLinePresenter.mergeTimeLine(realQueryTime, messageSmallTime);
                }
            }
            if (TextUtils.isEmpty(mNextKey)) {
                // Code 3 means no next key remains; code 1 means more pages exist.
                postFinishMessages(3, messageList);
            } else {
                postFinishMessages(1, messageList);
            }
            clearTimer();
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(int code, String info) {
            doError(code);
            clearTimer();
        }
    };

    /**
     * Error code 6 records collection data and finishes with code 6; every other code finishes
     * with code 4, which re-reads local rows.
     */
    private void doError(int errorCode) {
        WxLog.e(TAG, "doError " + errorCode);
        switch (errorCode) {
            case 6:
                CollectCloudDataHelper.collectCloseCloudMessageData();
                postFinishMessages(6, null);
                break;
            default:
                postFinishMessages(4, null);
                break;
        }
    }

    /**
     * Synchronized because worker-thread loads and the timeout runnable can both call it. It picks
     * the list by code, records equal-time messages, passes lists for codes 1 and 3 to
     * dealWithMessage, and posts a copy to onFinishSync on the main thread.
     */
    private synchronized void postFinishMessages(int code, List<Message> messageList) {
        mMessageList = new ArrayList<>();
        switch (code) {
            case 1:
                if (messageList != null && messageList.size() > 0) {
                    mMessageList.addAll(messageList);
                } else {
                    // An empty code-1 page falls back to local rows between the query time and
                    // messageSmallTime.
                    mMessageList = mCloudMessagePresenter.getLocalMessage(mQueryTime, messageSmallTime, checkMessageTimeEqualList, mCount);
                }
                break;
            case 17:
                mMessageList.addAll(messageList);
                break;
            case 2:
                // Code 2 comes only from the timeout runnable; it returns local rows and reports
                // the network state with the account and conversation.
                mMessageList = mCloudMessagePresenter.getLocalMessage(mQueryTime, MIN_CLOUD_MESSAGE_TIME, checkMessageTimeEqualList, mCount);
                CollectCloudDataHelper.collectTimeOutData(YWChannel.getInstance().getNetWorkState(), mAccount.getLid() + " " + mConversationId);
                break;
            case 3:
                if (messageList != null && messageList.size() > 0) {
                    mMessageList.addAll(messageList);
                } else {
                    // Code 3 with nothing from the server reads all local rows down to the lower
                    // bound, without the mCount limit.
                    mMessageList = mCloudMessagePresenter.getLocalAllMessage(mQueryTime, MIN_CLOUD_MESSAGE_TIME);
                }
                break;
            case 6:
                mMessageList = mCloudMessagePresenter.getLocalMessage(mQueryTime, MIN_CLOUD_MESSAGE_TIME, checkMessageTimeEqualList, mCount);
                break;
            default:
                mMessageList = mCloudMessagePresenter.getLocalMessage(mQueryTime, MIN_CLOUD_MESSAGE_TIME, checkMessageTimeEqualList, mCount);
                break;
        }

        if (mMessageList == null || mMessageList.isEmpty()) {
            WxLog.i(TAG, "mMessageList size is 0");
        }
        if (mMessageList != null && mMessageList.size() >= 1) {
            // The first message's time is the second match value next to the query time.
            checkMessageTimeIsEqual(mMessageList, mQueryTime, mMessageList.get(0).getTime());
        }

        if (code == 3 || code == 1) {
            mCloudMessagePresenter.dealWithMessage(mMessageList, mQueryTime, mCount);
        }
        // The posted list is a snapshot, so a later call replacing mMessageList does not change
        // what the UI receives.
        final List<Message> finishList = mMessageList == null ? null : new ArrayList<>(mMessageList);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNotify != null) {
                    mNotify.onFinishSync(mConversationId, code, new ArrayList<>(finishList), mUICallBack);
                }
            }
        });
    }

    /**
     * Runs on the main thread and skips silently when recycleManager has already cleared mNotify.
     */
    private void startAutoSync() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNotify != null) {
                    mNotify.onStartAutoSync(mUICallBack);
                }
            }
        });
    }

    private void startTimer() {
        // Removing any pending copy first leaves at most one server timeout scheduled; it fires
        // after 10,000 ms.
        mainHandler.removeCallbacks(mTimerRunnable);
        mainHandler.postDelayed(mTimerRunnable, 10 * 1000);
    }

    private void startAtMessageTimer() {
        mainHandler.removeCallbacks(mAtMessageTimerRunnable);
        mainHandler.postDelayed(mAtMessageTimerRunnable, 10 * 1000);
    }

    /**
     * Cancels both the server and the context-message timeout, because each success and error path
     * shares this call.
     */
    private void clearTimer() {
        mainHandler.removeCallbacks(mTimerRunnable);
        mainHandler.removeCallbacks(mAtMessageTimerRunnable);
    }

    /**
     * Appends matching messages without checking for ones already collected, so the list grows
     * across pages until recycleManager clears it.
     */
    private void checkMessageTimeIsEqual(List<Message> list, long newLastTimeStamp, long firstMessageTime) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (Message message : list) {
            if (message.getTime() == newLastTimeStamp || message.getTime() == firstMessageTime) {
                checkMessageTimeEqualList.add(message);
            }
        }
    }


    /**
     * Fires on the main thread but moves to a worker, because postFinishMessages with code 2
     * queries the database.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    WxLog.i("CloudMessageManager", "请求超时");
                    clearTimer();
                    postFinishMessages(2, null);
                }
            });
        }
    };

    /**
     * Reports error code 0 with empty info to the UI callback directly on the main thread.
     */
    private Runnable mAtMessageTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mUICallBack != null) {
                mUICallBack.onError(0, "");
            }
            mainHandler.removeCallbacks(mAtMessageTimerRunnable);
        }
    };

    /**
     * Paging key from the last server reply; empty means the server has no older messages.
     */
    private String mNextKey;

    /**
     * Only a reply with exactly one element is handled. With more than one message, the last
     * message's time is the upper end and the first message's time the lower end of the merged
     * timeline range.
     */
    private IWxCallback mSyncMsgContextCallback = new IWxCallback() {
        @Override
        public void onSuccess(Object... objects) {
            clearTimer();
            if (objects != null && objects.length == 1) {
                final List<IMsg> messages = (List<IMsg>) objects[0];

                if (mTimeLinePresenter != null && messages != null && messages.size() > 1) {
                    long bigTime = messages.get(messages.size() - 1).getTime();
                    long smallTime = messages.get(0).getTime();
                    WxLog.i(TAG, "群聊@上下文消息 bigTime " + bigTime + " smallTime " + smallTime);
                    mTimeLinePresenter.mergeTimeLine(bigTime, smallTime);
                }
                // The list is handed to the UI callback on the main thread as received, without
                // going through postFinishMessages.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mUICallBack != null) {
                            mUICallBack.onSuccess(messages);
                        }
                    }
                });

            }
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(final int code, final String info) {
            clearTimer();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mUICallBack != null) {
                        mUICallBack.onError(code, info);
                    }
                }
            });

        }
    };

    /**
     * Seconds are turned into milliseconds for Date; its deprecated getters use the local time
     * zone, year is offset by 1900 and month by 1, and fields are not zero-padded, so minute 5
     * prints as 5.
     */
    private String getFormatTime(long time) {
        StringBuilder builder = new StringBuilder();
        Date date = new Date(time * 1000);
        builder.append(date.getYear() + 1900).append("/");
        builder.append(date.getMonth() + 1).append("/");
        builder.append(date.getDate()).append("/");
        builder.append(date.getHours()).append(":");
        builder.append(date.getMinutes()).append(":");
        builder.append(date.getSeconds());
        return builder.toString();
    }

    /**
     * Only logs; the arguments are not used.
     */
    @Override
    public void onlySyncMsgAndSave(long queryTime, long MIN_CLOUD_MESSAGE_TIME, int mCount, IWxCallback uiCallBack) {
        WxLog.e(TAG, "--onlySyncMsgAndSave--");
    }
}
