/*
 * Keeps the home screen's conversation list and invite-code state in one shared instance built by
 * getInstance(). The constructor seeds the list from the Realm cache. init() must then run before
 * deleteConversationItem, since it sets the message manager, registers for recent-message results
 * and fires the invite-code switch and new-code requests. Each recent-message result replaces the
 * list, is sorted, written back to Realm and turned into the chat remind total, then reported to
 * the listener as STATE_IDLE. Invite-code results update flags or the code list and are reported
 * as STATE_ACTIVE.
 */
package com.alibaba.android.luffy.biz.home.conversation;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.home.message.MessageTimeComparator;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.account.InvitationCodeListApi;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeListVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRequestBean;
import com.alibaba.android.rainbow_data_remote.model.bean.InvitationCodeBean;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.message.callback.RecentMessageCallback;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class MessageDataManager {

    /**
     * Values passed to RefreshListener.onRefresh. In this class STATE_IDLE follows a
     * conversation-list update, and STATE_ACTIVE follows invite-code changes.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    private static MessageDataManager instance = null;
    private final String TAG = "MessageFgDataManager";

    /**
     * Changed only in the constructor and inside synchronized methods that rebuild, persist or
     * copy it.
     */
    private List<MessageContentBean> conversations = new ArrayList<>();
    private List<FriendRequestBean> friends = new ArrayList<>();

    /**
     * Filled by fetchInviteCodeList, which appends each successful result to what is already here.
     */
    private List<InvitationCodeBean> inviteCodes = new ArrayList<>();
    private int unusedInviteCode = 0;
    private boolean inviteCodeRemindStatus = false;
    private boolean faceInviteCodePermission = false;

    private boolean initialized = false;
    private RefreshListener refreshListener;

    private RBMsgManager conversationManager;

    /**
     * Counts failed switch requests; it is only ever incremented, so the retry limit spans the
     * life of the instance.
     */
    private int inviteCodeRetryCount = 0;
    private InviteCodeManager.Callback2 inviteCodeSwitchCallback = new InviteCodeManager.Callback2() {
        @Override
        public void completed(boolean isSuccess, String errorMsg) {
            // Retries only on failure while the network is up. The count is tested before it is
            // bumped, so failures seen at counts 0 through 3 each resend, giving up to four
            // retries. The fifth failure stops without notifying. Success, or failure with no
            // network, reports STATE_ACTIVE.
            if (!isSuccess && NetworkUtils.isNetworkAvailable(RBApplication.getInstance())) {
                if (inviteCodeRetryCount <= 3) {
                    InviteCodeManager.getInstance().requestInviteCodeSwitch(this);
                }
                inviteCodeRetryCount = inviteCodeRetryCount + 1;
            } else if (refreshListener != null) {
                refreshListener.onRefresh(STATE_ACTIVE);
            }
        }
    };

    private InviteCodeManager.Callback2 hasNewInviteCodeCallback = new InviteCodeManager.Callback2() {
        @Override
        public void completed(boolean isSuccess, String errorMsg) {
            // A failed request counts as no new code, so this both sets and clears the remind
            // flag.
            inviteCodeRemindStatus = isSuccess;
            if (refreshListener != null) {
                refreshListener.onRefresh(STATE_ACTIVE);
            }
        }
    };

    private InviteCodeManager.Callback2 faceInviteCodeCallback = new InviteCodeManager.Callback2() {
        @Override
        public void completed(boolean isSuccess, String errorMsg) {
            // The permission flag simply mirrors whether the request succeeded.
            faceInviteCodePermission = isSuccess;
            if (refreshListener != null) {
                refreshListener.onRefresh(STATE_ACTIVE);
            }
        }
    };

    /**
     * Funnels manager results into onRecentMessagesQueried; the result code is ignored.
     */
    private RecentMessageCallback recentMsgCallback = new RecentMessageCallback() {
        @Override
        public void onRefresh(int code, List<MessageContentBean> contents) {
            onRecentMessagesQueried(contents);
        }
    };

    /**
     * Seeds the list from the Realm cache so data exists before init() queries fresh messages; a
     * null Realm leaves it empty.
     */
    private MessageDataManager() {
        List<MessageContentBean> cachedList = loadConversationsFromRealm();
        if (cachedList != null) {
            conversations.addAll(cachedList);
        }
    }

    private List<MessageContentBean> loadConversationsFromRealm() {
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return null;
        }
        RealmResults<MessageContentBean> results = realm.where(MessageContentBean.class).findAll();
        // copyFromRealm returns detached objects, which is what lets them stay usable after the
        // close below.
        List<MessageContentBean> contents = realm.copyFromRealm(results);
        realm.close();
        return contents;
    }

    /**
     * Lazily creates the instance under the class lock, so concurrent first calls still build only
     * one.
     */
    public static synchronized MessageDataManager getInstance() {
        if (instance == null) {
            instance = new MessageDataManager();
        }
        return instance;
    }

    private synchronized void saveConversationsToRealm() {
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) {
            return;
        }
        RealmResults<MessageContentBean> results = realm.where(MessageContentBean.class).findAll();
        // Delete and re-insert share one transaction, so the stored cache is replaced as a whole;
        // an empty list leaves the table empty.
        realm.beginTransaction();
        if (results != null && results.size() > 0) {
            results.deleteAllFromRealm();
        }
        if (conversations.size() > 0) {
            realm.copyToRealmOrUpdate(conversations);
        }
        realm.commitTransaction();
        realm.close();
    }

    private synchronized void onRecentMessagesQueried(List<MessageContentBean> contents) {
        LogUtils.i(TAG, "mQueryRecentMsgCallback size " + (contents == null ? 0 : contents.size()));
        // The whole list is replaced, not merged, and a null or empty result clears it.
        conversations.clear();
        if (contents != null && contents.size() > 0) {
            conversations.addAll(contents);
            Collections.sort(conversations, new MessageTimeComparator());
        }

        // Persisting comes before computing the unread total and notifying, so the cache and the
        // reported state come from the same list.
        saveConversationsToRealm();
        RemindCountManager.getInstance().setChatRemindTotalCount(getChatUnreadCount());

        if (refreshListener != null) {
            refreshListener.onRefresh(STATE_IDLE);
        }
    }

    /**
     * Requires init() to have run, because conversationManager is assigned only there.
     */
    public void deleteConversationItem(String targetId) {
        conversationManager.deleteConversationItem(targetId);
    }

    public void fetchInviteCodeList() {
        // Runs the blocking API call on the IO scheduler and handles the result on the Android
        // main thread.
        Observable.fromCallable((Func0<InvitationCodeListVO>) () -> {
            InvitationCodeListApi api = new InvitationCodeListApi();
            return (InvitationCodeListVO) ApiRequestProxy.acquireVO(api, null, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(invitationCodeListVO -> {
                    // Only a result passing both the transport and business checks is used;
                    // anything else is dropped without notifying.
                    if (invitationCodeListVO != null && invitationCodeListVO.isMtopSuccess() &&
                            invitationCodeListVO.isBizSuccess()) {
                        List<InvitationCodeBean> codeList = invitationCodeListVO.getResult();
                        inviteCodes.addAll(codeList);
                        if (refreshListener != null) {
                            refreshListener.onRefresh(STATE_ACTIVE);
                        }
                    }
                });
    }

    /**
     * Sums unread counts only over conversations with notifications enabled. For example, a
     * disabled chat with 5 unread plus an enabled one with 2 gives 2.
     */
    public int getChatUnreadCount() {
        int count = 0;
        for (int i = 0; i < conversations.size(); i++) {
            MessageContentBean one = conversations.get(i);

            if (one.isNotificationEnabled()) {
                count += one.getUnreadCount();
            }
        }
        LogUtils.i("count", "getChatUnreadCount " + count);
        return count;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate while a new result replaces the
     * list.
     */
    public synchronized List<MessageContentBean> getFilterConversationList() {
        return new ArrayList<>(conversations);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<FriendRequestBean> getFriendList() {
        return friends;
    }

    public List<InvitationCodeBean> getInviteCodeList() {
        return inviteCodes;
    }

    public boolean getInviteCodeRemindStatus() {
        return inviteCodeRemindStatus;
    }

    public int getUnusedInviteCode() {
        return unusedInviteCode;
    }

    public boolean hasFaceInviteCodePermission() {
        return faceInviteCodePermission;
    }

    /**
     * Marks the manager initialized before any result arrives, which makes later
     * setRefreshMessageDataListener calls replay both states.
     */
    public void init() {
        initialized = true;
        conversationManager = RBMsgManager.getInstance();
        conversationManager.addRecentMsgCallback(recentMsgCallback);
        conversationManager.queryRecentMsg();
        InviteCodeManager.getInstance().requestInviteCodeSwitch(inviteCodeSwitchCallback);
        InviteCodeManager.getInstance().requestHasNewInviteCode(hasNewInviteCodeCallback);
    }

    public void requestFaceInviteCodePermission() {
        InviteCodeManager.getInstance().requestFaceInviteCodePermission(faceInviteCodeCallback);
    }

    public void setInviteCodeRemindStatus(boolean status) {
        inviteCodeRemindStatus = status;

        if (refreshListener != null) {
            refreshListener.onRefresh(STATE_ACTIVE);
        }
    }

    /**
     * Replaces any previous listener, and null detaches it. Once init() has run, a new non-null
     * listener is sent STATE_ACTIVE then STATE_IDLE straight away, so it can pull both invite-code
     * and conversation state.
     */
    public void setRefreshMessageDataListener(RefreshListener listener) {
        refreshListener = listener;
        if (!initialized) {
            return;
        }
        if (listener != null) {
            listener.onRefresh(STATE_ACTIVE);
            listener.onRefresh(STATE_IDLE);
        }
    }

    /**
     * The argument is one of the STATE_ constants above.
     */
    public interface RefreshListener {
        void onRefresh(int tabPage);
    }
}
