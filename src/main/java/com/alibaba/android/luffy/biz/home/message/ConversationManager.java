/*
 * Keeps one shared instance that reads the IM SDK's conversation list and turns each conversation
 * with a latest message into a MessageBean holding preview text, unread count, send time and ids.
 * It then adds fetched user profiles, stores uid, avatar, nickname and time rows in Realm, and
 * hands the finished list to registered listeners through mHandler. init must run first: it stores
 * imCore and conversationService and hooks the push listener, and every pushed message then
 * triggers getConversationList. getConversationList either schedules the build 500 ms later when
 * logged in or logging in, or logs in first and calls itself again on success.
 * deleteConversationItem clears one conversation and then refreshes the same way.
 */
package com.alibaba.android.luffy.biz.home.message;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.friends.model.ConversationBean;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageBean;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.alibaba.android.luffy.database.RealmUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.OpenIMHelper;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.AccountInfoTools;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ConversationManager {
    private final static String TAG = ConversationManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and never replaced afterwards, so every caller shares the same
     * listeners, handler and cached profiles.
     */
    private static ConversationManager mInstance;
    /**
     * Stays null until init finds a kit with a core; getConversationList does nothing while it is
     * null.
     */
    private YWIMCore imCore;
    /**
     * Set only by init; deleteConversationItem and the scheduled build use it without a null
     * check, so they need init to have succeeded first.
     */
    private IYWConversationService conversationService;
    /**
     * Reset and then overwritten from the service on each scheduled build, and forwarded to
     * RemindCountManager as the chat reminder total.
     */
    private int mUnreadChatCount;
    /**
     * Holds the last profile list given to onSuccess. onError reuses it to fill names and avatars,
     * so a failed fetch before any successful one posts no update.
     */
    private List<YWProfileInfo> mUserProfileInforList;
    private static final int KEY_UPDATE_MESSAGE = 0x10;

    /**
     * A plain ArrayList: adding the same listener twice makes it get called twice, and
     * removeListener takes out only one occurrence.
     */
    private List<ConversationListener> mListeners = new ArrayList<>();

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances with
     * separate handlers and listener lists.
     */
    public static synchronized ConversationManager getInstance() {
        if (mInstance == null) {
            mInstance = new ConversationManager();
        }
        return mInstance;
    }

    public void setListener(ConversationListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(ConversationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * If the kit or its core is missing, nothing is stored and later refreshes return silently
     * because imCore is still null.
     */
    public void init() {
        String uid = UserManager.getInstance().getUid();
        YWIMKit ywimKit = OpenIMHelper.getInstance().getYWIMKit(uid);
        if (ywimKit != null) {
            imCore = ywimKit.getIMCore();
            if (imCore != null) {
                // This listener only logs connection changes, and each call to init adds another
                // one.
                imCore.addConnectionListener(new IYWConnectionListener() {
                    @Override
                    public void onDisconnect(int i, String s) {
                        LogUtils.e(TAG, "onDisconnect: i = " + i + " s = " + s);
                    }

                    @Override
                    public void onReConnecting() {
                        LogUtils.e(TAG, "onReConnecting");
                    }

                    @Override
                    public void onReConnected() {
                        LogUtils.e(TAG, "onReConnected");
                    }
                });
                conversationService = imCore.getConversationService();
                // Removing before adding keeps the push listener registered once even when init
                // runs more than once.
                conversationService.removeP2PPushListener(mP2PPushListener);
                conversationService.addP2PPushListener(mP2PPushListener);
            }
        }
    }

    /**
     * 删除对话列表中的对话
     */
    public void deleteConversationItem(String conversationId) {
        // A conversation matches only if it has a latest message and its id equals the argument.
        // The loop stops at the first match, and an unknown id changes nothing but still triggers
        // a refresh.
        for (YWConversation conversation : conversationService.getConversationList()) {
            if (conversation.getLastestMessage() != null && conversation.getConversationId().equals(conversationId)) {
                LogUtils.e(TAG, "delete messageId = " + conversationId);
                conversation.getMessageLoader().deleteAllMessage();
                // Marking it read takes its unread messages out of the total that the next refresh
                // reads from getAllUnreadCount.
                conversationService.markReaded(conversation);
                break;
            }
        }
        // The refresh broadcasts the new list, so listeners see the deleted conversation without
        // calling anything themselves.
        getConversationList();
    }

    /**
     * The contact and the pushed messages are ignored; any push simply rebuilds the whole list.
     */
    private IYWP2PPushListener mP2PPushListener = new IYWP2PPushListener() {
        @Override
        public void onPushMessage(IYWContact iywContact, List<YWMessage> list) {
            LogUtils.e(TAG, "onPushMessage");
            getConversationList();
        }
    };

    /**
     * 解析对话列表数据
     */
    public void getConversationList() {
        // The lock covers only the choice between scheduling and logging in; the build itself runs
        // later on mHandler's thread, outside this lock.
        synchronized (this) {
            if (imCore != null) {
                YWLoginState loginState = imCore.getLoginState();
                LogUtils.e(TAG, "loginState = " + loginState);
                // Any other state goes to login, and the list is rebuilt only if that login
                // reports success.
                if (loginState == YWLoginState.success || loginState == YWLoginState.logining) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (imCore != null) {
                                mUnreadChatCount = 0;
                                final List<String> userIds = new ArrayList<>();
                                IYWContactService contactService = imCore.getContactService();
                                // The unread total comes from the service as a whole, not from
                                // adding up the per-conversation counts below.
                                List<YWConversation> list = conversationService.getConversationList();
                                mUnreadChatCount = conversationService.getAllUnreadCount();
                                RemindCountManager.getInstance().setChatRemindTotalCount(mUnreadChatCount);
                                final List<MessageBean> messageList = new ArrayList<>();
                                // A null or empty list still posts an empty list, so listeners can
                                // clear what they show.
                                if (list != null && list.size() > 0) {
                                    for (YWConversation conversation : list) {
                                        YWMessage message = conversation.getLastestMessage();
                                        // Conversations without a latest message are left out of
                                        // the list, and their user ids are not fetched.
                                        if (message != null) {
                                            int unReadCount = conversation.getUnreadCount();
                                            String messageId = conversation.getConversationId();
                                            String uid = AccountInfoTools.getShortUserID(messageId);
                                            long sendTime = conversation.getLatestTimeInMillisecond();
                                            userIds.add(uid);

                                            MessageContentBean contentBean = new MessageContentBean();
                                            contentBean.setSendState(message.getHasSend());

                                            // The preview is chosen in this order: animoji, then
                                            // draft, then gif label, then the SDK's latest
                                            // content. Because of this order, a draft is not shown
                                            // when the latest message is an animoji, and the
                                            // content then holds the animojiType value.
                                            if (message.getMsgExInfo().get("videoType") != null && message.getMsgExInfo().get("videoType").equals("animoji")) {
                                                String anim_or_emotion = (String) (message.getMsgExInfo().get("animojiType"));
                                                contentBean.setAnimoji(true);
                                                contentBean.setContent(anim_or_emotion);
                                            } else {
                                                contentBean.setAnimoji(false);
                                                // Only a draft with non-empty text replaces the
                                                // message preview, and it also sets the draft flag.
                                                if (conversation.getConversationDraft() != null && !TextUtils.isEmpty(conversation.getConversationDraft().getContent())) {
                                                    contentBean.setDraft(true);
                                                    contentBean.setContent(conversation.getConversationDraft().getContent());
                                                } else {
                                                    contentBean.setDraft(false);
                                                    String contentString = null;
                                                    // sub type 4: gif emotion message
                                                    if (message.getSubType() == 4) {
                                                        // For example, a gifName of "smile" gives "[smile]".
                                                        // A missing or empty name gives the app's emotion
                                                        // string inside brackets.
                                                        String gifName = (String) (message.getMsgExInfo().get("gifName"));
                                                        if (!TextUtils.isEmpty(gifName)) {
                                                            contentString = "[" + gifName + "]";
                                                        } else {
                                                            contentString = "[" + RBApplication.getInstance().getResources().getString(R.string.emotion) + "]";
                                                        }
                                                    }
                                                    // Any subtype other than 4 falls through to
                                                    // getLatestContent.
                                                    if (contentString == null) {
                                                        contentString = conversation.getLatestContent();
                                                    }
                                                    contentBean.setContent(contentString);
                                                }
                                            }
                                            contentBean.setUserAppKey(conversation.getLatestMessageAuthorAppKey());
                                            contentBean.setSendTime(sendTime);
                                            contentBean.setUserId(uid);
                                            contentBean.setConversationId(messageId);
                                            contentBean.setUnreadCount(unReadCount);

                                            MessageBean bean = new MessageBean();
                                            bean.setType(18);
                                            bean.setBean(contentBean);
                                            messageList.add(bean);
                                        }
                                    }
                                    // userIds is non-empty only if at least one conversation had a
                                    // latest message. If every conversation lacks one, nothing is
                                    // posted at all, unlike the empty-list branch.
                                    if (userIds != null && userIds.size() > 0) {
                                        IWxCallback callback = new IWxCallback() {
                                            @Override
                                            public void onSuccess(Object... objects) {
                                                // Profiles are matched to beans by userId, so one
                                                // user with several conversations fills all of them.
                                                // Beans with no matching profile keep a null name
                                                // and avatar.
                                                List<YWProfileInfo> userProfileList = (List<YWProfileInfo>) objects[0];
                                                if (userProfileList != null && userProfileList.size() > 0) {
                                                    for (int i = 0; i < userProfileList.size(); i++) {
                                                        YWProfileInfo profileInfo = userProfileList.get(i);
                                                        for (MessageBean bean : messageList) {
                                                            MessageContentBean contentBean = (MessageContentBean) bean.getBean();
                                                            if (contentBean.getUserId().equals(profileInfo.userId)) {
                                                                contentBean.setUserId(profileInfo.userId);
                                                                contentBean.setUserName(profileInfo.nick);
                                                                contentBean.setAvatarPath(profileInfo.icon);
                                                            }
                                                        }
                                                    }
                                                    // The Realm rows are written on the thread running
                                                    // this callback, before the list is posted to
                                                    // mHandler.
                                                    updateConversationBean(messageList);
                                                    Message message = mHandler.obtainMessage();
                                                    message.obj = messageList;
                                                    message.what = KEY_UPDATE_MESSAGE;
                                                    mHandler.sendMessage(message);
                                                }
                                                // Stored even when null or empty, and that value
                                                // then replaces the fallback used by onError.
                                                mUserProfileInforList = userProfileList;
                                            }

                                            @Override
                                            public void onProgress(int i) {

                                            }

                                            @Override
                                            public void onError(int code, String errMessage) {
                                                LogUtils.e(TAG, " contact error code = " + code + " error str = " + errMessage);
                                                // The fallback uses profiles from an earlier
                                                // successful fetch. Users who were not in that fetch
                                                // get no name or avatar.
                                                if (mUserProfileInforList != null && mUserProfileInforList.size() > 0) {
                                                    for (int i = 0; i < mUserProfileInforList.size(); i++) {
                                                        YWProfileInfo profileInfo = mUserProfileInforList.get(i);
                                                        for (MessageBean bean : messageList) {
                                                            MessageContentBean contentBean = (MessageContentBean) bean.getBean();
                                                            if (contentBean.getUserId().equals(profileInfo.userId)) {
                                                                contentBean.setUserId(profileInfo.userId);
                                                                contentBean.setUserName(profileInfo.nick);
                                                                contentBean.setAvatarPath(profileInfo.icon);
                                                            }
                                                        }
                                                    }
                                                    updateConversationBean(messageList);
                                                    Message message = mHandler.obtainMessage();
                                                    message.obj = messageList;
                                                    message.what = KEY_UPDATE_MESSAGE;
                                                    mHandler.sendMessage(message);
                                                }
                                            }
                                        };
                                        // The fetch is asynchronous: the list reaches listeners
                                        // only from onSuccess or onError, never directly from this
                                        // runnable.
                                        contactService.fetchUserProfiles(userIds, callback);
                                    }
                                } else {
                                    Message message = mHandler.obtainMessage();
                                    message.obj = messageList;
                                    message.what = KEY_UPDATE_MESSAGE;
                                    mHandler.sendMessage(message);
                                }
                            }
                        }
                    }, 500);
                } else {
                    OpenIMHelper.getInstance().login(UserManager.getInstance().getUid(), new OpenIMHelper.OpenIMLoginListener() {
                        @Override
                        public void onLoginSuccess() {
                            getConversationList();
                        }
                    });
                }
            }
        }
    }

    /**
     * A Handler made with no arguments uses the Looper of the thread that builds the instance,
     * that is, the first caller of getInstance. Both the delayed build and the listener dispatch
     * run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case KEY_UPDATE_MESSAGE:
                    // The same list object built in the runnable is passed on, so every listener
                    // receives one shared list.
                    List<MessageBean> beanList = (List<MessageBean>) msg.obj;
                    if (mListeners != null && mListeners.size() > 0) {
                        for (ConversationListener listener : mListeners) {
                            // Null entries in the listener list are skipped instead of stopping
                            // the dispatch.
                            if (listener != null) {
                                listener.onQueryMessageSuccess(beanList);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Replaces the whole ConversationBean table with one row per bean. For example, three beans
     * leave exactly three rows, whatever was stored before. A null or empty list returns before
     * opening Realm, so the stored rows remain.
     */
    private void updateConversationBean(List<MessageBean> list) {
        if (list != null && list.size() > 0) {
            // A Realm instance is opened for each call and closed at the end of it.
            Realm realm = Realm.getInstance(RealmUtils.getInstance(RBApplication.getInstance()).getRealmConfiguration());
            RealmList conversationList = new RealmList();
            for (MessageBean bean : list) {
                MessageContentBean contentBean = (MessageContentBean) bean.getBean();
                ConversationBean conversationBean = new ConversationBean();
                conversationBean.setUid(contentBean.getUserId());
                conversationBean.setAvatar(contentBean.getAvatarPath());
                conversationBean.setNickName(contentBean.getUserName());
                conversationBean.setSenderTime(contentBean.getSendTime());
                conversationList.add(conversationBean);
            }
            // The existing rows are queried before the transaction, and that result is what gets
            // deleted inside it.
            RealmResults<ConversationBean> realmList = realm.where(ConversationBean.class).findAll();
            // Old rows are deleted and the new list is stored between beginTransaction() and
            // commitTransaction(). Both steps must stay between that pair.
            realm.beginTransaction();
            if (realmList != null && realmList.size() > 0) {
                realmList.deleteAllFromRealm();
            }
            // The raw Iterable cast lets the untyped RealmList be passed to copyToRealm.
            realm.copyToRealm((Iterable) conversationList);
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Receives the full rebuilt list on mHandler's thread after each refresh, including an empty
     * list when there are no conversations.
     */
    public interface ConversationListener {
        void onQueryMessageSuccess(List<MessageBean> mList);
    }
}
