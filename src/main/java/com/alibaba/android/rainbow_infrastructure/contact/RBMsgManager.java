/*
 * Singleton facade over an IMService backend: init creates the service once and registers the
 * serviceListener instance, and nearly every public method then forwards straight to
 * messageService, so init must run before them. Events from the service come back through
 * serviceListener, which passes them to the local listener and callback lists, filtered by
 * conversation id and chat type. Forwards into tribes and tribe share messages first pass
 * allowForward, a counting limiter that silences the user for a while once too many messages go
 * out within one check window. The limits, the silence start time and the white list are stored
 * through PreferenceUtils and reloaded by the constructor.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.android.rainbow_infrastructure.R;
import com.alibaba.android.rainbow_infrastructure.RainbowSdk;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMContact;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribe;
import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribeMember;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.im.bean.TribeMemberForAt;
import com.alibaba.android.rainbow_infrastructure.message.callback.ContactCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.ContactQueryCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.ConversationCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.ConversationHistoryCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.IMMessageListener;
import com.alibaba.android.rainbow_infrastructure.message.callback.IMService;
import com.alibaba.android.rainbow_infrastructure.message.callback.MessageReceiveListener;
import com.alibaba.android.rainbow_infrastructure.message.callback.MessageSendCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.QueryCompletedCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.RecentMessageCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.TribeEventListener;
import com.alibaba.android.rainbow_infrastructure.message.callback.TribeForwardCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.TribeOperationCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.TribeQueryCallback;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The TYPE_ constants pick which incoming messages a receive listener gets. Single messages skip
 * TYPE_TRIBE entries and tribe messages skip TYPE_SINGLE entries, so a TYPE_BOTH entry passes both
 * of serviceListener's filters.
 */
public class RBMsgManager {
    // 只是群聊
    public static final int TYPE_TRIBE = 0;
    // 只是单聊
    public static final int TYPE_SINGLE = 1;
    // 单聊和群聊都要
    public static final int TYPE_BOTH = 2;

    /**
     * Stays null until init runs, and the delegating methods dereference it without a check, so
     * calling any of them before init throws NullPointerException.
     */
    private IMService messageService;
    /**
     * Created lazily by getInstance while holding the class lock, so concurrent first calls still
     * produce a single instance.
     */
    private static RBMsgManager instance;
    private final String logTag = "RBMsgManager";

    /**
     * Each entry pairs a listener with an optional target id and a TYPE_ chat type. An empty
     * target id means the entry matches every conversation of that type.
     */
    private List<ReceiveListenerEntry> receiveListeners = new ArrayList<>();
    /**
     * Entries are keyed by callback, conversation id and tribe flag. The send event handlers in
     * serviceListener match on the conversation id alone.
     */
    private List<SendCallbackEntry> sendCallbacks = new ArrayList<>();
    private List<RecentMessageCallback> recentMsgCallbacks = new ArrayList<>();
    private List<ConversationHistoryCallback> queryHistoryCallbacks = new ArrayList<>();
    /**
     * There is no duplicate check, so a listener added twice gets each tribe event twice and needs
     * two removeTribeListener calls to drop it fully.
     */
    private List<TribeEventListener> tribeListeners = new ArrayList<>();
    /**
     * Holds a single listener, and a later setTribeForwardSilentListener call replaces it. It is
     * called only at the moment a silence begins, not on refusals during a silence that is already
     * running.
     */
    private TribeForwardCallback tribeForwardSilentListener;

    // 限制转发数目
    private AtomicInteger forwardCount = new AtomicInteger(0);
    /**
     * Start of the current counting window in epoch milliseconds, paired with forwardCount. Zero
     * means no window is open, which makes the next allowForward open a new one. Neither value is
     * stored, so counting starts fresh after a restart, while a silence that is running carries
     * over through the stored start time.
     */
    private AtomicLong forwardWindowStart = new AtomicLong(0);
    // 限制转发数目检测窗口
    private long forwardCheckDuration = 1000 * 60;
    // 允许转发的最大数目
    private int maxForwardCount = 200;
    // 禁言持续时间
    private long maxSilentDuration = 1000 * 60 * 60 * 3;
    // 开始禁言的时间
    private AtomicLong silentStartTime = new AtomicLong(0);

    // 白名单相关
    private String currentUid = null;
    /**
     * JSON array text of numeric user ids. It is loaded from preferences at construction and
     * replaced and stored by setForwardSilentConfig.
     */
    private String whiteListConfig;
    /**
     * True only when currentUid appears in whiteListConfig. When it is true, allowForward returns
     * before any silence or window bookkeeping, so white-listed users never touch the counters.
     */
    private AtomicBoolean inWhiteList = new AtomicBoolean(false);

    /**
     * The silence start is stored under this key so that a running silence lasts across restarts.
     * A stored value of zero means no silence.
     */
    private static final String PRF_KEY_SLIENT_TIME = "silent_start_time";
    private static final String PRF_KEY_MAX_FORWARD_COUNT = "max_forward_count";
    private static final String PRF_KEY_MAX_SLIENT_DURATION = "max_silent_duration";
    private static final String PRF_KEY_MAX_FORWARD_CHECK_DURATION = "max_forward_check_duration";
    private static final String PRF_KEY_FORWARD_SAFE_WHITE_LIST = "forward_safe_white_list";

    /**
     * The field initializers act as fallbacks here: each stored preference overrides the default
     * only if it exists, for example a count of 200, a window of 60000 ms and a silence of
     * 10800000 ms.
     */
    private RBMsgManager() {
        silentStartTime.set(PreferenceUtils.getInstance().getLong(PRF_KEY_SLIENT_TIME, 0));
        maxForwardCount = PreferenceUtils.getInstance().getInt(PRF_KEY_MAX_FORWARD_COUNT, maxForwardCount);
        maxSilentDuration = PreferenceUtils.getInstance().getLong(PRF_KEY_MAX_SLIENT_DURATION, maxSilentDuration);
        forwardCheckDuration = PreferenceUtils.getInstance().getLong(PRF_KEY_MAX_FORWARD_CHECK_DURATION, forwardCheckDuration);
        whiteListConfig = PreferenceUtils.getInstance().getString(PRF_KEY_FORWARD_SAFE_WHITE_LIST);
        // currentUid is still null at this point, so updateWhiteList always leaves inWhiteList
        // false here. The flag only becomes true after setCurrentUid is called.
        updateWhiteList(whiteListConfig);
    }

    /**
     * One send callback registration, scoped to a conversation id and a tribe flag, so one
     * callback can watch several conversations through separate entries.
     */
    private class SendCallbackEntry {
        private MessageSendCallback callback;
        private String conversationId;
        private boolean isTribe;

        public SendCallbackEntry(MessageSendCallback callback, String convId, boolean tribe) {
            this.callback = callback;
            this.conversationId = convId;
            this.isTribe = tribe;
        }
    }

    /**
     * One receive listener registration. A null or empty targetId matches every sender or tribe,
     * and chatType takes one of the TYPE_ constants.
     */
    private class ReceiveListenerEntry {
        private MessageReceiveListener listener;
        private String targetId;
        private int chatType;

        public ReceiveListenerEntry(MessageReceiveListener listener, String targetId, int chatType) {
            this.listener = listener;
            this.targetId = targetId;
            this.chatType = chatType;
        }
    }

    /**
     * Decides whether count more forwarded messages may go out now, updating the window as a side
     * effect. With the defaults, 150 forwarded at t=1000000 open a window (start zero, so elapsed
     * ≥ 60000) with count 150. Another 60 at t=1010000 give 210 > 200, so silence starts at
     * 1010000 and the call is refused. Forwards before 11810000 are then refused too.
     */
    private boolean allowForward(int count) {
        if (inWhiteList.get()) {
            return true;
        }

        long now = System.currentTimeMillis();
        // The silence check comes before the window logic, so refusals during a silence change
        // neither the count nor the window.
        if (isSilent(now)) {
            Toast.makeText(RainbowSdk.getApplication(), R.string.forward_tribe_silent, Toast.LENGTH_SHORT).show();
            return false;
        }

        // True once at least forwardCheckDuration ms have passed since forwardWindowStart, which
        // always holds after a reset to zero. For example, with a start of 5000 and a duration of
        // 60000, it is true from now=65000 onward.
        boolean insideWindow = (now - forwardWindowStart.get()) >= forwardCheckDuration;
        if (insideWindow) {
            // Opening a new window counts this batch as its first entry. It also clears both the
            // in-memory and the stored silence start, which is safe because isSilent has already
            // returned false.
            forwardWindowStart.set(now);
            forwardCount.set(count);
            silentStartTime.set(0);
            PreferenceUtils.getInstance().putLong(PRF_KEY_SLIENT_TIME, 0);
            return true;
        } else {
            // The limit allows totals up to and including maxForwardCount: with a limit of 200, a
            // total of 200 passes and 201 starts silence.
            int totalCount = forwardCount.get() + count;
            if (totalCount > maxForwardCount) {
                // When silence starts, its start time is stored and the window and count are reset
                // to zero. After the silence ends, the next forward therefore opens a fresh window
                // instead of adding to the old count.
                silentStartTime.set(now);
                PreferenceUtils.getInstance().putLong(PRF_KEY_SLIENT_TIME, now);
                forwardWindowStart.set(0);
                forwardCount.set(0);
                // The silence listener is notified before the toast, and only on this path, when
                // silence begins.
                if (tribeForwardSilentListener != null) {
                    tribeForwardSilentListener.onTriebForwardSilent();
                }
                Toast.makeText(RainbowSdk.getApplication(), R.string.forward_tribe_silent, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                forwardCount.set(totalCount);
                return true;
            }
        }
    }

    /**
     * True while fewer than maxSilentDuration ms have passed since silentStartTime. With a start
     * of zero, the difference is the full epoch time, which is far above any duration, so the
     * result is false. If the clock is set back before the start, the difference is negative and
     * the user counts as silent.
     */
    private boolean isSilent(long forwardTime) {
        return (forwardTime - silentStartTime.get() < maxSilentDuration);
    }

    /**
     * Synchronized on the class so that two first calls cannot build two instances, each loading
     * preferences separately.
     */
    public static synchronized RBMsgManager getInstance() {
        if (instance == null) {
            instance = new RBMsgManager();
        }
        return instance;
    }

    /**
     * Converts decimal strings to longs and keeps their order. A null list gives null, and a
     * non-numeric entry lets Long.parseLong throw NumberFormatException out of this method,
     * discarding the partial result.
     */
    public static List<Long> createUidList(List<String> uids) {
        if (uids == null) {
            return null;
        }

        List<Long> resultList = new ArrayList<>();
        for (int i = 0; i < uids.size(); i++) {
            long longUid = Long.parseLong(uids.get(i));
            resultList.add(longUid);
        }
        return resultList;
    }

    /**
     * Wraps a single-user conversation id as a one-element uid list. A non-numeric id is caught
     * and gives an empty list, which the String-keyed send overloads then pass to the service
     * unchanged.
     */
    private List<Long> parseUidList(String conversationId) {
        List<Long> list = new ArrayList<>();
        try {
            list.add(Long.parseLong(conversationId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Contact callbacks are stored by the service rather than in a local list, so they require
     * init to have run and are not affected by the receive listener bookkeeping here.
     */
    public void addContactCallback(ContactCallback callback) {
        messageService.addContactCallback(callback);
    }

    public synchronized void addQueryConversationHistroyCallback(ConversationHistoryCallback callback) {
        queryHistoryCallbacks.add(callback);
    }

    /**
     * Duplicates are detected by listener identity only. Adding a listener again with another
     * targetId or type keeps the first entry unchanged, so changing a filter means calling
     * removeReceiveListener first.
     */
    public synchronized void addReceiveListener(final @NonNull MessageReceiveListener listener, String targetId, int type) {
        for (int i = 0; i < receiveListeners.size(); i++) {
            ReceiveListenerEntry entry = receiveListeners.get(i);
            if (entry != null) {
                if (entry.listener == listener) {
                    return;
                }
            }
        }
        ReceiveListenerEntry entry = new ReceiveListenerEntry(listener, targetId, type);
        receiveListeners.add(entry);
    }

    /**
     * Containment uses the callback's equals method, so a callback that equals one already
     * registered is ignored.
     */
    public synchronized void addRecentMsgCallback(final @NonNull RecentMessageCallback callback) {
        if (!recentMsgCallbacks.contains(callback)) {
            recentMsgCallbacks.add(callback);
        }
    }

    public void addTribe(long tribeId, TribeOperationCallback callback) {
        messageService.addTribe(tribeId, callback);
    }

    public void addTribeListener(final @NonNull TribeEventListener listener) {
        tribeListeners.add(listener);
    }

    public boolean checkHasUnreadAtMsgs(Object tribeConversation, long tribeId) {
        return messageService.checkHasUnreadAtMsgs(tribeConversation, tribeId);
    }

    public void clearContactInfoCache(String fetchUserId) {
        messageService.clearContactInfoCache(fetchUserId);
    }

    public void clearDraft(String conversationId) {
        messageService.clearDraft(conversationId);
    }

    public void clearTribeDraft(long tribeId) {
        messageService.clearTribeDraft(tribeId);
    }

    public void createTribe(String name, String desc, String icon, List<Long> uidList, TribeOperationCallback callback) {
        messageService.createTribe(name, desc, icon, uidList, callback);
    }

    /**
     * Replays a message to receive listeners from outside the service. Contact and tribe are
     * passed as null, so listeners reached this way must handle null; TYPE_BOTH entries (the
     * notification service, which reads the tribe) are not reached. location is compared with
     * the entry's targetId.
     */
    public void customerRunOnReceiveCallback(boolean isTribeMsg, String location, RBMessage message) {
        // Entries with a null or empty targetId match every location.
        for (int i = 0; i < receiveListeners.size(); i++) {
            ReceiveListenerEntry entry = receiveListeners.get(i);
            if (entry.chatType == TYPE_TRIBE && isTribeMsg) {
                if (TextUtils.isEmpty(entry.targetId) || entry.targetId.equals(location)) {
                    entry.listener.receiveTribeMsg(null, message);
                }
            } else if (entry.chatType == TYPE_SINGLE && !isTribeMsg) {
                if (TextUtils.isEmpty(entry.targetId) || entry.targetId.equals(location)) {
                    entry.listener.receiveSingleMsg(null, message);
                }
            }
        }
    }

    public void deleteContactAllMessage(String conversationId) {
        messageService.deleteContactAllMessage(conversationId);
    }

    public void deleteConversationItem(String conversationId) {
        messageService.deleteConversationItem(conversationId);
    }

    public void deleteMessage(final @NonNull RBMessage message) {
        messageService.deleteMessage(message);
    }

    public void deleteTribeAllMessage(long tribeId) {
        messageService.deleteTribeAllMessage(tribeId);
    }

    public void deleteTribeConversation(long tribeId) {
        messageService.deleteTribeConversation(tribeId);
    }

    public void deleteTribeMessage(final @NonNull RBMessage message) {
        messageService.deleteTribeMessage(message);
    }

    public void expelMember(long conversationId, String openId, String reason, TribeOperationCallback callback) {
        messageService.expelMember(conversationId, openId, reason, callback);
    }

    /**
     * A null message returns before the limiter and so uses no quota. A message that passes counts
     * as one forward and is handed to the service as its raw backend object.
     */
    public void forwardMessageToTribe(long toTribeId, RBMessage message) {
        if (message == null) {
            return;
        }

        if (!allowForward(1)) {
            return;
        }

        messageService.forwardMessageToTribe(toTribeId, message.getRawMsg());
    }

    /**
     * The whole list is charged to the limiter in one call, so 30 messages count as 30. An empty
     * list adds zero but can still open a new window.
     */
    public void forwardMessagesToTribe(long toTribeId, List<RBMessage> fromMsgs) {
        if (fromMsgs == null) {
            return;
        }

        if (!allowForward(fromMsgs.size())) {
            return;
        }

        // Each RBMessage is unwrapped to its raw backend object, because the service's forwarding
        // methods take those objects and not the wrappers.
        ArrayList<Object> msgList = new ArrayList<>();
        for (RBMessage msg : fromMsgs) {
            msgList.add(msg.getRawMsg());
        }
        messageService.forwardMessagesToTribe(toTribeId, msgList);
    }

    /**
     * Forwards to a conversation without calling allowForward. Only the two tribe forward methods
     * and sendTribeShareMsg go through the limiter.
     */
    public void forwardMsgs(long conversationId, List<RBMessage> rbMessageList) {
        if (rbMessageList == null) {
            return;
        }

        ArrayList<Object> msgList = new ArrayList<>();
        for (RBMessage msg : rbMessageList) {
            msgList.add(msg.getRawMsg());
        }
        messageService.forwardMsgs(conversationId, msgList);
    }

    public int getAllUnreadMsgCount() {
        return messageService.getAllUnreadMsgCount();
    }

    public void getContact(final @NonNull List<Long> uidList, final @NonNull ContactQueryCallback callback) {
        messageService.getContact(uidList, callback);
    }

    public void getConversation(long tribeId, boolean byTribeId, ConversationCallback callback) {
        messageService.getConversation(tribeId, byTribeId, callback);
    }

    public int getConversationUnreadCount(final @NonNull Object conversation) {
        return messageService.getConversationUnreadCount(conversation);
    }

    public String getDraftContent(Object conversation) {
        return messageService.getDraftContent(conversation);
    }

    public RBMessage getLastMessage(String targetId) {
        return messageService.getLastMessage(targetId);
    }

    public RBMessage getLastTribeMessage(Object conversation) {
        return messageService.getLastTribeMessage(conversation);
    }

    public long getLoginedOpenID() {
        return messageService.getLoginedOpenID();
    }

    public List<MessageContentBean> getRecentMessage() {
        return messageService.getRecentMessage();
    }

    public void getTribe(long tribeId, final @NonNull TribeQueryCallback callback) {
        messageService.getTribe(tribeId, callback);
    }

    public String getTribeDraftContent(Object conversation) {
        return messageService.getTribeDraftContent(conversation);
    }

    public void getTribeMembers(long tribeId, final @NonNull TribeQueryCallback callback) {
        messageService.getTribeMembers(tribeId, callback);
    }

    public int getTribeUnreadCount(final @NonNull Object conversation) {
        return messageService.getTribeUnreadCount(conversation);
    }

    public long getUserID() {
        return messageService.getUserID();
    }

    public boolean hasNewTribeMsgAfterTime(Object conversation, long timestamp) {
        return messageService.hasNewTribeMsgAfterTime(conversation, timestamp);
    }

    /**
     * Only the first call creates the service, and later calls are ignored even if they pass a
     * different app or account type. The listener is registered before the service's own init, so
     * events raised during init are already delivered to local listeners.
     */
    public synchronized void init(Application app, int tribeAccountType) {
        if (messageService == null) {
            messageService = MessageServiceFactory.createRBMsg(IMPaaSMessageService.class);
            messageService.registerListener(serviceListener);
            messageService.init(app, tribeAccountType);
        }
    }

    public void inviteToJoinTribe(final @NonNull List<Long> userList, long tribeId, TribeOperationCallback callback) {
        messageService.inviteToJoinTribe(userList, tribeId, callback);
    }

    public boolean isLanLanFansTribe(long tribeId) {
        return messageService.isLanLanFansTribe(tribeId);
    }

    public boolean isLogined() {
        return messageService.isLogined();
    }

    public boolean isOfficalTribe(long tribeId) {
        return messageService.isOfficalTribe(tribeId);
    }

    public boolean isRecentConversationInited() {
        return messageService.isRecentConversationInited();
    }

    public void loadMoreConversationHistroy() {
        messageService.loadMoreConversationHistroy();
    }

    public void loadMoreTribeHistory() {
        messageService.loadMoreTribeHistory();
    }

    /**
     * This overload passes null as the app key and loginInfo as the third argument. The
     * three-argument overload passes all values through as given.
     */
    public void login(String circleJID, String loginInfo) {
        messageService.login(circleJID, null, loginInfo);
    }

    public void login(String circleJID, String appKey, String password) {
        messageService.login(circleJID, appKey, password);
    }

    public void logined() {
        messageService.logined();
    }

    public void logout() {
        messageService.logout();
    }

    public void markAllReaded(final @NonNull String conversationId) {
        messageService.markConversationAllReaded(conversationId);
    }

    public void markAllReadedWithConversation(Object conversation) {
        messageService.markAllReadedWithConversation(conversation);
    }

    public void markTribeAllReaded(long tribeId) {
        messageService.markTribeAllReaded(tribeId);
    }

    public void modifyTribeCheckMode(long tribeId, String checkMode) {
        messageService.modifyTribeCheckMode(tribeId, checkMode);
    }

    public void queryConversationHistory(String conversationId) {
        messageService.queryConversationHistory(conversationId);
    }

    public void queryConversationHistory(String conversationId, int start) {
        messageService.queryConversationHistory(conversationId, start);
    }

    public void queryNotificationStatus(long tribeId, QueryCompletedCallback callback) {
        messageService.queryNotificationStatus(tribeId, callback);
    }

    public void queryRecentMsg() {
        messageService.queryRecentMessage();
    }

    public void queryTribeHistory(long tribeId) {
        messageService.queryTribeHistory(tribeId);
    }

    public void queryTribeHistory(long tribeId, int start) {
        messageService.queryTribeHistory(tribeId, start);
    }

    public List<RBMessage> queryUnreadAtMsgFromTribe(long tribeId, String userId, int maxRows) {
        return messageService.queryUnreadAtMsgFromTribe(tribeId, userId, maxRows);
    }

    /**
     * One callback can hold several entries, one per target id and tribe flag pair. An exact
     * repeat of all three values is ignored, and the callback is compared by identity.
     */
    public void registerSendCallback(final @NonNull String targetId, boolean tribeMsg, final @NonNull MessageSendCallback callback) {
        for (int i = 0; i < sendCallbacks.size(); i++) {
            SendCallbackEntry entry = sendCallbacks.get(i);
            if (callback == entry.callback) {
                if (targetId.equals(entry.conversationId) && tribeMsg == entry.isTribe) {
                    return;
                }
            }
        }
        SendCallbackEntry entry = new SendCallbackEntry(callback, targetId, tribeMsg);
        sendCallbacks.add(entry);
    }

    public void removeContactCallback(ContactCallback callback) {
        messageService.removeContactCallback(callback);
    }

    public void removeConversation(Object conversation) {
        messageService.removeConversation(conversation);
    }

    /**
     * ArrayList.remove(Object) removes only the first equal element, so a callback added twice
     * through addQueryConversationHistroyCallback needs two calls.
     */
    public synchronized void removeQueryConversationHistroyCallback(ConversationHistoryCallback callback) {
        try {
            queryHistoryCallbacks.remove(callback);
        } catch (Exception e) {
            LogUtils.e(logTag, "removeRecentMsgCallback " + e.toString());
        }
    }

    /**
     * Removes the first entry for this listener. Because addReceiveListener keeps at most one
     * entry per listener, this drops it completely.
     */
    public synchronized void removeReceiveListener(final @NonNull MessageReceiveListener listener) {
        for (int i = 0; i < receiveListeners.size(); i++) {
            if (listener == receiveListeners.get(i).listener) {
                receiveListeners.remove(i);
                return;
            }
        }
    }

    public synchronized void removeRecentMsgCallback(final @NonNull RecentMessageCallback callback) {
        try {
            recentMsgCallbacks.remove(callback);
        } catch (Exception e) {
            LogUtils.e(logTag, "removeRecentMsgCallback " + e.toString());
        }
    }

    public void removeTribeListener(final @NonNull TribeEventListener listener) {
        tribeListeners.remove(listener);
    }

    public void retryMessage(final @NonNull RBMessage message) {
        messageService.retryMessage(message);
    }

    public void retryTribeMessage(final @NonNull RBMessage message) {
        messageService.retryTribeMessage(message);
    }

    public void saveDraft(String conversationId, String message, long timestamp) {
        messageService.saveDraft(conversationId, message, timestamp);
    }

    public void saveTribeDraft(long tribeId, String message, long timestamp) {
        messageService.saveTribeDraft(tribeId, message, timestamp);
    }

    /**
     * The short String-id send overloads add null extra content and reach the service through
     * parseUidList, so a non-numeric id sends to an empty uid list.
     */
    public RBMessage sendAudioMsg(final @NonNull String conversationId, String filePath, int duration, int playedTime) {
        return sendAudioMsg(conversationId, filePath, duration, playedTime, null);
    }

    public RBMessage sendGifMsg(final @NonNull String conversationId, String gifBase64, String gifUrl, int width, int height, int size) {
        return sendGifMsg(conversationId, gifBase64, gifUrl, width, height, size, null);
    }

    public RBMessage sendImgMsg(final @NonNull String conversationId, String imageUrl, int imageType, int width, int height) {
        return sendImgMsg(conversationId, imageUrl, imageType, width, height, null);
    }

    /**
     * Unlike the other String-id overloads, this one parses the id with Long.parseLong directly,
     * so a non-numeric id throws NumberFormatException instead of giving an empty list. It then
     * calls the long-id overload with null extra content.
     */
    public RBMessage sendLocalMsg(final @NonNull String conversationId, String message) {
        return sendLocalMsg(Long.parseLong(conversationId), message, null);
    }

    /**
     * Share messages to a single user are not counted by allowForward; only the tribe share
     * overload is limited.
     */
    public RBMessage sendShareMsg(final @NonNull String conversationId, Map<String, String> shareContent) {
        return sendShareMsg(parseUidList(conversationId), shareContent);
    }

    public RBMessage sendTextMsg(final @NonNull String conversationId, String message) {
        return sendTextMsg(conversationId, message, null);
    }

    public RBMessage sendTribeAtAllMsg(long tribeId, String message) {
        return messageService.sendTribeAtAllMsg(tribeId, message);
    }

    public RBMessage sendTribeAtMsg(long tribeId, String message, List<TribeMemberForAt> targetUser) {
        return messageService.sendTribeAtMsg(tribeId, message, targetUser);
    }

    public RBMessage sendTribeAudioMsg(long tribeId, String filePath, int duration, int playedTime) {
        return messageService.sendTribeAudioMsg(tribeId, filePath, duration, playedTime);
    }

    public RBMessage sendTribeGifMsg(long tribeId, String gifBase64, String gifUrl, int width, int height, int size) {
        return messageService.sendTribeGifMsg(tribeId, gifBase64, gifUrl, width, height, size);
    }

    public RBMessage sendTribeImgMsg(long tribeId, String imageUrl, int imageType, int width, int height) {
        return messageService.sendTribeImgMsg(tribeId, imageUrl, imageType, width, height);
    }

    public RBMessage sendTribeLocalMsg(long tribeId, String message) {
        return messageService.sendTribeLocalMsg(tribeId, message);
    }

    /**
     * Each tribe share counts as one forward. When it is refused, a toast is shown and null is
     * returned, so callers must handle a null message.
     */
    public RBMessage sendTribeShareMsg(long tribeId, Map<String, String> shareContent) {
        if (allowForward(1)) {
            return messageService.sendTribeShareMsg(tribeId, shareContent);
        }
        return null;
    }

    public RBMessage sendTribeTextMsg(final @NonNull long tribeId, String message) {
        return messageService.sendTribeTextMsg(tribeId, message);
    }

    public RBMessage sendTribeVideoMsg(long tribeId, String filePath, String url, int thumbHeight, int thumbWidth, int duration, int size) {
        return messageService.sendTribeVideoMsg(tribeId, filePath, url, thumbHeight, thumbWidth, duration, size);
    }

    public RBMessage sendVideoMsg(final @NonNull String conversationId, String filePath, String url, int thumbHeight, int thumbWidth, int duration, int size) {
        return sendVideoMsg(conversationId, filePath, url, thumbHeight, thumbWidth, duration, size, null);
    }

    public RBMessage sendAudioMsg(final @NonNull List<Long> uidList, String filePath, int duration, int playedTime) {
        return sendAudioMsg(uidList, filePath, duration, playedTime, null);
    }

    public RBMessage sendGifMsg(final @NonNull List<Long> uidList, String gifBase64, String gifUrl, int width, int height, int size) {
        return sendGifMsg(uidList, gifBase64, gifUrl, width, height, size, null);
    }

    public RBMessage sendImgMsg(final @NonNull List<Long> uidList, String imageUrl, int imageType, int width, int height) {
        return sendImgMsg(uidList, imageUrl, imageType, width, height, null);
    }

    /**
     * Takes a long id and extra local content and passes both to the service's sendLocalMsg as
     * given.
     */
    public RBMessage sendLocalMsg(final @NonNull long tribeId, String message, Map<String, String> localContent) {
        return messageService.sendLocalMsg(tribeId, message, localContent);
    }

    public RBMessage sendShareMsg(final @NonNull List<Long> uidList, Map<String, String> shareContent) {
        return messageService.sendShareMsg(uidList, shareContent);
    }

    public RBMessage sendTextMsg(final @NonNull List<Long> uidList, String message) {
        return sendTextMsg(uidList, message, null);
    }

    public RBMessage sendVideoMsg(final @NonNull List<Long> uidList, String filePath, String url, int thumbHeight, int thumbWidth, int duration, int size) {
        return sendVideoMsg(uidList, filePath, url, thumbHeight, thumbWidth, duration, size, null);
    }

    public RBMessage sendAudioMsg(final @NonNull String conversationId, String filePath, int duration, int playedTime, Map<String, String> audioMsg) {
        List<Long> uidList = parseUidList(conversationId);
        return sendAudioMsg(uidList, filePath, duration, playedTime, audioMsg);
    }

    public RBMessage sendGifMsg(final @NonNull String conversationId, String gifBase64, String gifUrl, int width, int height, int size, Map<String, String> gifMsg) {
        List<Long> uidList = parseUidList(conversationId);
        return sendGifMsg(uidList, gifBase64, gifUrl, width, height, size, gifMsg);
    }

    public RBMessage sendImgMsg(final @NonNull String conversationId, String imageUrl, int imageType, int width, int height, Map<String, String> imgMsg) {
        List<Long> uidList = parseUidList(conversationId);
        return sendImgMsg(uidList, imageUrl, imageType, width, height, imgMsg);
    }

    public RBMessage sendTextMsg(final @NonNull String conversationId, String message, Map<String, String> localContent) {
        List<Long> uidList = parseUidList(conversationId);
        return sendTextMsg(uidList, message, localContent);
    }

    public RBMessage sendVideoMsg(final @NonNull String conversationId, String filePath, String url, int thumbHeight, int thumbWidth, int duration, int size, Map<String, String> videoMsg) {
        List<Long> uidList = parseUidList(conversationId);
        return sendVideoMsg(uidList, filePath, url, thumbHeight, thumbWidth, duration, size, videoMsg);
    }

    public RBMessage sendAudioMsg(final @NonNull List<Long> uidList, String filePath, int duration, int playedTime, Map<String, String> audioMsg) {
        return messageService.sendAudioMsg(uidList, filePath, duration, playedTime, audioMsg);
    }

    public RBMessage sendGifMsg(final @NonNull List<Long> uidList, String gifBase64, String gifUrl, int width, int height, int size, Map<String, String> gifMsg) {
        return messageService.sendGifMsg(uidList, gifBase64, gifUrl, width, height, size, gifMsg);
    }

    public RBMessage sendImgMsg(final @NonNull List<Long> uidList, String imageUrl, int imageType, int width, int height, Map<String, String> imgMsg) {
        return messageService.sendImgMsg(uidList, imageUrl, imageType, width, height, imgMsg);
    }

    public RBMessage sendTextMsg(final @NonNull List<Long> uidList, String message, Map<String, String> localContent) {
        return messageService.sendTextMsg(uidList, message, localContent);
    }

    public RBMessage sendVideoMsg(final @NonNull List<Long> uidList, String filePath, String url, int thumbHeight, int thumbWidth, int duration, int size, Map<String, String> videoMsg) {
        return messageService.sendVideoMsg(uidList, filePath, url, thumbHeight, thumbWidth, duration, size, videoMsg);
    }

    /**
     * Checks the stored white list again for the new uid. Passing null makes updateWhiteList clear
     * the white-list flag.
     */
    public void setCurrentUid(String uid) {
        currentUid = uid;
        updateWhiteList(whiteListConfig);
    }

    /**
     * Parses a JSON object of forwarding limits, stores and applies the white list, then applies
     * and stores the numeric limits. Empty input or input that parses to null changes nothing.
     */
    public void setForwardSilentConfig(String config) {
        LogUtils.i(logTag, "setForwardSilentConfig " + config);

        if (TextUtils.isEmpty(config)) {
            return;
        }

        // 配置项: max_count, check_duration, silent_duration, white_list
        // check_duration 和 silent_duration 单位：秒
        JSONObject data = JSON.parseObject(config);
        if (data == null) {
            return;
        }

        // The locals start from the current values, so a key missing from the config keeps its
        // earlier setting.
        int maxForwardCount = this.maxForwardCount;
        long forwardCheckDuration = this.forwardCheckDuration;
        long maxSilentDuration = this.maxSilentDuration;

        if (data.containsKey("max_count")) {
            maxForwardCount = data.getInteger("max_count");
        }
        if (data.containsKey("check_duration")) {
            // Converts seconds to milliseconds, so a check_duration of 30 becomes 30000 ms.
            forwardCheckDuration = data.getLong("check_duration") * 1000;
        }
        if (data.containsKey("silent_duration")) {
            // The same conversion applies here: a silent_duration of 7200 becomes 7200000 ms,
            // which is two hours.
            maxSilentDuration = data.getLong("silent_duration") * 1000;
        }
        if (data.containsKey("white_list")) {
            whiteListConfig = data.getString("white_list");
        } else {
            // A config without white_list clears the white list, unlike the numeric keys, which
            // keep their earlier values when missing.
            whiteListConfig = "";
        }

        PreferenceUtils.getInstance().putString(PRF_KEY_FORWARD_SAFE_WHITE_LIST, whiteListConfig);
        updateWhiteList(whiteListConfig);
        // Only now are the new limits written to the fields, so allowForward uses them from its
        // next call. The current window count and silence start are kept, so a shortened
        // silence_duration also shortens a silence that is already running.
        saveForwardSilentConfig(maxForwardCount, forwardCheckDuration, maxSilentDuration);
    }

    public void setMsgReallyReadedState(final @NonNull RBMessage message) {
        messageService.setMsgReallyReadedState(message);
    }

    public void setTribeForwardSilentListener(TribeForwardCallback listener) {
        tribeForwardSilentListener = listener;
    }

    /**
     * Removes only the first entry holding this callback. A callback registered for several
     * targets needs one call for each entry.
     */
    public void unregisterSendCallback(final @NonNull MessageSendCallback callback) {
        for (int i = 0; i < sendCallbacks.size(); i++) {
            SendCallbackEntry entry = sendCallbacks.get(i);
            if (callback == entry.callback) {
                sendCallbacks.remove(i);
                return;
            }
        }
    }

    public void updateNotification(long tribeId, boolean isNeedReceive) {
        messageService.updateNotification(tribeId, isNeedReceive);
    }

    public void updateTribeTitle(Object conversation, String newTitle, TribeOperationCallback callback) {
        messageService.updateTribeTitle(conversation, newTitle, callback);
    }

    public void withdrawMessage(final @NonNull RBMessage message) {
        messageService.withdrawMessage(message);
    }

    public void withdrawTribeMessage(final @NonNull RBMessage message) {
        messageService.withdrawTribeMessage(message);
    }

    /**
     * Registered with the service by init. Each handler walks the matching local list in
     * registration order and calls the entries synchronously on the thread that delivered the
     * event.
     */
    private IMMessageListener serviceListener = new IMMessageListener() {
        @Override
        public void onDisconnect(int code, String info) {
        }

        @Override
        public void onForwardSuccess(boolean isTribeMsg, String targetId, List<RBMessage> oriMsgList) {
            // Entries are matched on conversation id only and isTribeMsg is ignored, so a
            // single-chat entry and a tribe entry with the same id string both receive the event.
            for (int i = 0; i < sendCallbacks.size(); i++) {
                SendCallbackEntry entry = sendCallbacks.get(i);
                if (entry.conversationId.equals(targetId)) {
                    entry.callback.onForwardSuccess(oriMsgList);
                }
            }
        }

        @Override
        public void onInvite(IMTribe tribe, IMTribeMember from) {
            for (int i = 0; i < tribeListeners.size(); i++) {
                tribeListeners.get(i).onInvite(tribe, from);
            }
        }

        @Override
        public void onLoginError(int errorCode, String errorInfo) {
        }

        @Override
        public void onLoginSuccess() {
        }

        @Override
        public void onLogoutError(int errCode, String errInfo) {
        }

        @Override
        public void onLogoutSuccess() {
        }

        @Override
        public void onQueryConversationHistoryError(String onFetchMsg, int code, String info) {
            // Every history callback gets every error and every result, whichever query started
            // it. onFetchMsg is passed through so that callbacks can tell the results apart.
            for (int i = 0; i < queryHistoryCallbacks.size(); i++) {
                queryHistoryCallbacks.get(i).onError(onFetchMsg, code, info);
            }
        }

        @Override
        public void onQueryConversationHistorySuccess(String onFetchMsg, List<RBMessage> messages) {
            for (int i = 0; i < queryHistoryCallbacks.size(); i++) {
                queryHistoryCallbacks.get(i).onSuccess(onFetchMsg, messages);
            }
        }

        @Override
        public void onReConnected() {
        }

        @Override
        public void onReConnecting() {
        }

        @Override
        public void onRefreshRecentMsg(int unReadCount, List<MessageContentBean> systemMsgs) {
            // Every recent-message callback gets the same unread count and system message list
            // instance.
            for (int i = 0; i < recentMsgCallbacks.size(); i++) {
                recentMsgCallbacks.get(i).onRefresh(unReadCount, systemMsgs);
            }
        }

        @Override
        public void onSendError(String targetId, RBMessage message, int errCode, String errInfo) {
            // A null message is dropped with no callbacks. Otherwise entries are matched on
            // conversation id only, as in onForwardSuccess.
            if (message == null) {
                return;
            }
            LogUtils.LOG_IM_E(logTag, "onSendError " + message.getMsgId() + ", errorCode " + errCode + ", errorMsg " + errInfo);

            for (int i = 0; i < sendCallbacks.size(); i++) {
                SendCallbackEntry entry = sendCallbacks.get(i);
                if (entry.conversationId.equals(targetId)) {
                    entry.callback.onError(message, errCode, errInfo);
                }
            }
        }

        @Override
        public void onSendProgress(String targetId, RBMessage message, int progress) {
            // This handler has no null check, so a null message is passed to matching callbacks as
            // given.
            for (int i = 0; i < sendCallbacks.size(); i++) {
                SendCallbackEntry entry = sendCallbacks.get(i);
                if (entry.conversationId.equals(targetId)) {
                    entry.callback.onProgress(message, progress);
                }
            }
        }

        @Override
        public void onSendSuccess(String targetId, RBMessage message) {
            // A null message is dropped before logging, so no send callback fires for it.
            if (message == null) {
                return;
            }
            LogUtils.LOG_IM_E(logTag, "onSendSuccess " + message.getMsgId());

            for (int i = 0; i < sendCallbacks.size(); i++) {
                SendCallbackEntry entry = sendCallbacks.get(i);
                if (entry.conversationId.equals(targetId)) {
                    entry.callback.onSuccess(message);
                }
            }
        }

        @Override
        public void receiveSingleMsg(IMContact contact, RBMessage message) {
            if (message == null) {
                return;
            }
            LogUtils.LOG_IM_E(logTag, "receiveSingleMsg " + message.getMsgId());

            for (int i = 0; i < receiveListeners.size(); i++) {
                ReceiveListenerEntry entry = receiveListeners.get(i);
                // Single messages skip TYPE_TRIBE entries, leaving TYPE_SINGLE and TYPE_BOTH. The
                // target filter compares against the contact's open id.
                if (entry.chatType == TYPE_TRIBE) {
                    continue;
                }

                if (TextUtils.isEmpty(entry.targetId) || entry.targetId.equals(contact.getOpenId())) {
                    entry.listener.receiveSingleMsg(contact, message);
                }
            }
        }

        @Override
        public void receiveTribeMsg(IMTribe tribe, RBMessage message) {
            if (message == null) {
                return;
            }
            LogUtils.LOG_IM_E(logTag, "receiveTribeMsg " + message.getMsgId());

            for (int i = 0; i < receiveListeners.size(); i++) {
                ReceiveListenerEntry entry = receiveListeners.get(i);
                // Tribe messages skip TYPE_SINGLE entries. The target filter compares against the
                // tribe id in decimal, so tribe 12345 matches a targetId of "12345".
                if (entry.chatType == TYPE_SINGLE) {
                    continue;
                }

                if (TextUtils.isEmpty(entry.targetId) || entry.targetId.equals(Long.toString(tribe.getTribeId()))) {
                    entry.listener.receiveTribeMsg(tribe, message);
                }
            }
        }

        @Override
        public boolean onTribeDestroyed(IMTribe tribe) {
            // Every listener is called whatever the earlier listeners returned. The result is true
            // if any listener returned true: results false, true, false give true.
            boolean success = false;
            for (int i = 0; i < tribeListeners.size(); i++) {
                boolean ret = tribeListeners.get(i).onTribeDestroyed(tribe);
                success = success ? success : ret;
            }
            return success;
        }

        @Override
        public void onTribeInfoUpdated(IMTribe tribe) {
            for (int i = 0; i < tribeListeners.size(); i++) {
                tribeListeners.get(i).onTribeInfoUpdated(tribe);
            }
        }

        @Override
        public void onTribeManagerChanged(IMTribe tribe, IMTribeMember member) {
            for (int i = 0; i < tribeListeners.size(); i++) {
                tribeListeners.get(i).onTribeManagerChanged(tribe, member);
            }
        }

        @Override
        public void onTribeRoleChanged(IMTribe tribe, IMTribeMember member) {
            for (int i = 0; i < tribeListeners.size(); i++) {
                tribeListeners.get(i).onTribeRoleChanged(tribe, member);
            }
        }

        @Override
        public void onUserJoin(IMTribe tribe, IMTribeMember member) {
            for (int i = 0; i < tribeListeners.size(); i++) {
                tribeListeners.get(i).onUserJoin(tribe, member);
            }
        }

        @Override
        public boolean onUserQuit(IMTribe tribe, IMTribeMember member) {
            // Results are combined as in onTribeDestroyed: all listeners run, and the result is
            // true if any of them returned true.
            boolean success = false;
            for (int i = 0; i < tribeListeners.size(); i++) {
                boolean ret = tribeListeners.get(i).onUserQuit(tribe, member);
                success = success ? success : ret;
            }
            return success;
        }

        @Override
        public boolean onUserRemoved(IMTribe tribe, IMTribeMember member) {
            // Results are combined the same way: all listeners are called, and a single true makes
            // the result true.
            boolean success = false;
            for (int i = 0; i < tribeListeners.size(); i++) {
                boolean ret = tribeListeners.get(i).onUserRemoved(tribe, member);
                success = success ? success : ret;
            }
            return success;
        }
    };

    /**
     * Each array element must be a JSON number. Ids are compared as decimal strings with
     * currentUid, so content [1001, 2002] with currentUid "2002" sets the flag. The first match
     * returns; no match, empty content or a null uid clears the flag.
     */
    private void updateWhiteList(String content) {
        LogUtils.i(logTag, "initWhiteUser " + content);
        if (TextUtils.isEmpty(content) || currentUid == null) {
            inWhiteList.set(false);
            return;
        }

        JSONArray jArray = JSON.parseArray(content);
        for (int i = 0; i < jArray.size(); i++) {
            // longValue lets integer and long JSON numbers compare alike, and Long.toString gives
            // the plain decimal form used for the string comparison.
            long uidInt = ((Number) jArray.get(i)).longValue();
            String uid = Long.toString(uidInt);
            if (uid.equals(currentUid)) {
                inWhiteList.set(true);
                LogUtils.i(logTag, uidInt + " is white list user");
                return;
            }
        }
        inWhiteList.set(false);
    }

    /**
     * @param max
     *         在设定的时间段内允许转发的最大消息数
     * @param maxCheckDuration
     *         转发检测时长
     * @param maxSilentDuration
     *         禁言时长
     */
    private void saveForwardSilentConfig(int max, long maxCheckDuration, long maxSilentDuration) {
        // The fields are updated before storing, so the running instance uses the new limits at
        // once and the constructor reloads them on the next start. Both durations already arrive
        // in milliseconds.
        LogUtils.i(logTag, "setForwardSilentConfig " + max + ", " + maxCheckDuration + ", " + maxSilentDuration);
        this.maxForwardCount = max;
        this.forwardCheckDuration = maxCheckDuration;
        this.maxSilentDuration = maxSilentDuration;

        PreferenceUtils.getInstance().putInt(PRF_KEY_MAX_FORWARD_COUNT, max);
        PreferenceUtils.getInstance().putLong(PRF_KEY_MAX_FORWARD_CHECK_DURATION, forwardCheckDuration);
        PreferenceUtils.getInstance().putLong(PRF_KEY_MAX_SLIENT_DURATION, maxSilentDuration);
    }
}
