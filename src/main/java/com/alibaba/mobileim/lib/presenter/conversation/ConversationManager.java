package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.SystemClock;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWMiscMsgListener;
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.contact.IRecentConversation;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendItem;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IOfflineMsg;
import com.alibaba.mobileim.channel.message.IReadedNotify;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.channel.service.OfflineMsgMgr;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigManager;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWSystemConversation;
import com.alibaba.mobileim.gingko.model.settings.YWPeerSettingsModel;
import com.alibaba.mobileim.gingko.model.settings.YWTribeSettingsModel;
import com.alibaba.mobileim.gingko.model.settings.plugin.PluginSettingsModel;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.conversation.ConversationConstPrefix;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.SystemMessage;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.cloud.CloudManagerFactory;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudConversationManager;
import com.alibaba.mobileim.lib.presenter.cloudmessage.CloudSynInfo;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.message.IMsgReadedHandlerItf;
import com.alibaba.mobileim.monitor.msgstruturedlog.MsgStructuredLogUtil;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.DoubleCacheList;
import com.alibaba.mobileim.utility.IMBaseProfileUtil;
import com.alibaba.mobileim.utility.IMMessageUtil;
import com.alibaba.mobileim.utility.IMSyncRunInMainThread;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.mobileim.utility.custommsg.DeviceMsgPProcesser;
import com.alibaba.mobileim.utils.YWDnickUtil;
import com.alibaba.mobileim.xplugin.tribe.TribePluginCoreFactoryMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeConversationManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribePluginCoreFactory;
import com.alibaba.openim.core.R;
import com.alibaba.util.IMUtilConfig;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.UIHandler;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表管理类，管理会话的创建，移除等
 *
 */
public class ConversationManager implements IContactCallback, ILoginCallback, IP2PMessageCallback, IConversationManager {
    private static final String TAG = "ConversationManager";

    public static long mConversationListTimeStamp = System.currentTimeMillis();

    private ConversationListModel mConversationListModel;
    private YWContactManager mYwContactManager;
    private List<YWConversation> mConversationList;
    private IContactManager mContactManager;
    private Context mContext;
    private Account mWxAccount;
    private EgoAccount mWxContext;
    private Conversation mTempConversation;
    private static final String VERSION_PREFIX="cvVersionPrefix";
    private static boolean mEnableInputStatus = YWAPI.getYWSDKGlobalConfig().enableInputStatus();
    private Handler handler = UIHandler.handler;

    private Set<IYWConversationListener> mListeners = new HashSet<IYWConversationListener>();
    private Set<IYWPushListener> mConversationListeners = new HashSet<IYWPushListener>();
    private Set<IYWP2PPushListener> mP2PPushListeners = new HashSet<IYWP2PPushListener>();
    private Set<IYWTribePushListener> mTribePushListeners = new HashSet<IYWTribePushListener>();
    private Set<IYWMiscMsgListener> mMiscMsgListener = new HashSet<IYWMiscMsgListener>();
    private Set<IYWConversationUnreadChangeListener> mTotalConversationUnreadChangeListeners = new HashSet<IYWConversationUnreadChangeListener>();
    private Set<IBatchCloudMessageListener> mBatchCloudMessageListeners = new HashSet<IBatchCloudMessageListener>();
    private WeakReference<IYWMessageLifeCycleListener> mMessageLifeCycleListener;
    private IYWSendMessageToContactInBlackListListener mSendMessageToContactInBlackListListener;

    private IXTribeConversationManager mIXTribeConversationMgr;

    private static class DelayedMsg {
        public String conversationId;
        public List<IMsg> msgItems;
        public int unReadCount;
        public boolean dingdong;
    }

    private List<DelayedMsg> delayedMsgList = Collections.synchronizedList(new LinkedList<DelayedMsg>());
    boolean isIdle = true;
    final int delayTimeMillis = 50;
    private Runnable checkIdle = new Runnable() {
        @Override
        public void run() {
            WxLog.d(TAG, "checkIdle, isIdle = " + isIdle);
            if (isIdle) {
                isIdle = false;
                boolean needDelaycheck = handleNewMsg();
                isIdle = true;
                if (needDelaycheck) {
                    handler.removeCallbacks(checkIdle);
                    handler.postDelayed(checkIdle, delayTimeMillis);
                }
            }
        }
    };

    /**
     * 会话管理类的构造函数
     * @param wxAccount      登入账号
     * @param context        当前上下文
     * @param contactManager 联系人管理类
     */
    public ConversationManager(Account wxAccount, Context context, IContactManager contactManager) {
        WxLog.d(TAG, "ConversationManager: [init]");
        mWxAccount = wxAccount;
        mWxContext = wxAccount.getWXContext();
        mContext = context;
        mContactManager = contactManager;
        mConversationListModel = new ConversationListModel(context, wxAccount);
        mConversationListModel.setListener(new ConversationListModel.IConversationModelListener() {
            @Override
            public void onItemUpdated() {
                mConversationListTimeStamp = System.currentTimeMillis();
                if (WXUtil.isMainThread()) {
                    for (IYWConversationListener listener : mListeners) {
                        listener.onItemUpdated();
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (IYWConversationListener listener : mListeners) {
                                listener.onItemUpdated();
                            }
                        }
                    });
                }
            }

            @Override
            public void onItemLoaded() {
                if (WXUtil.isMainThread()) {
                    for (IYWConversationListener listener : mListeners) {
                        listener.onItemUpdated();
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (IYWConversationListener listener : mListeners) {
                                listener.onItemUpdated();
                            }
                        }
                    });
                }
            }
        });
        mConversationList = mConversationListModel.getList();

        IXTribePluginCoreFactory pluginFactory = TribePluginCoreFactoryMgr.getInstance().getPluginFactory();
        if (pluginFactory != null) {
            mIXTribeConversationMgr = pluginFactory.createTribeConversationManager();
            mIXTribeConversationMgr.init(wxAccount, contactManager, this);
        }
    }

    public void setYWContactMgr(YWContactManager ywContactMgr) {
        mYwContactManager = ywContactMgr;
        if (mIXTribeConversationMgr != null) {
            mIXTribeConversationMgr.setYWContactMgr(ywContactMgr);
        }
    }

    /**
     * 获取当前所有会话集合
     */
    @Override
    public List<YWConversation> getConversationList() {
        return mConversationList;
    }

    @Override
    public List<YWConversation> loadAMPChildTribeConversationFromVirtualCcode(String virtualCcode) {
        return mConversationListModel.loadListFromVirtualCcode(virtualCcode);
    }

    /**
     * 获取当前父群下所有的会话集合
     */
    @Override
    public List<YWConversation> getChildAmpTrileConversationList(String conversationId) {
        return mConversationListModel.getChildAmpTrileConversationList(conversationId);
    }

    /**
     * 移除子群会话
     * @param conv 待删除子群
     */
    @Override
    public void removeAmpConversation(YWConversation conv) {
        mConversationListModel.removeAmpConversation(conv);
    }

    /**
     * 加载更多会话
     * @param mLoadMoreConversationCallback <br>
     */
    @Override
    public void loadMoreConversations(IWxCallback mLoadMoreConversationCallback) {
        mConversationListModel.loadMoreConversations(mLoadMoreConversationCallback);
    }

    /**
     * 创建P2P会话临时会话，此时不保存到数据库
     * @param conversationId 会话id
     * @return Conversation
     */
    private P2PConversation createSimpleP2PConversation(String conversationId, boolean isTemp) {
        P2PConversation p2PConversation;
        YWConversation conversation = getConversation(conversationId);
        if (conversation instanceof P2PConversation)
            p2PConversation = (P2PConversation)conversation;
        else {
            ConversationModel conversationModel = new ConversationModel(conversationId, mWxAccount);
            conversationModel.setUserIds(new String[] { conversationId });
            conversationModel.setConversationType(YWConversationType.P2P);
            mTempConversation = new P2PConversation(mWxAccount, mConversationListModel, conversationModel, mContext);
            mTempConversation.setTemp(isTemp);
            p2PConversation = (P2PConversation)mTempConversation;
            p2PConversation.setConversationName(fetchShowName(conversationId));
        }
        return p2PConversation;
    }

    /**
     * 创建商家子帐号或掌柜临时会话，此时不保存到数据库
     * @param conversationId 会话id
     * @param accountId     对方帐号
     */
    private ShopConversation createSimpleShopConversation(String conversationId, String accountId, boolean isTemp) {
        ShopConversation shopConversation;
        YWConversation conversation = getConversation(conversationId);
        if (conversation instanceof ShopConversation) {
            shopConversation = (ShopConversation)conversation;
            if(isTemp){
                shopConversation.setDefaultTargetId(accountId);
			}else if(!TextUtils.equals(conversationId, accountId)){
                shopConversation.setTargetId(accountId);
            }
        } else if (conversation instanceof P2PConversation) {
            P2PConversation p2pConversation = (P2PConversation)conversation;
            shopConversation = new ShopConversation(mWxAccount, mConversationListModel, p2pConversation.getConversationModel(), mContext);
            mConversationListModel.replaceConversation(shopConversation, p2pConversation);
            mTempConversation = shopConversation;
            if (isTemp) {
                p2pConversation.setTargetId(accountId);
                shopConversation.setDefaultTargetId(accountId);
            } else if(!TextUtils.equals(conversationId, accountId)){
                p2pConversation.setTargetId(accountId);
                shopConversation.setTargetId(accountId);
			}
            shopConversation.getConversationModel().setConversationType(YWConversationType.SHOP);
            mTempConversation.setTemp(p2pConversation.isTemp());
        } else {
            ConversationModel conversationModel = new ConversationModel(conversationId, mWxAccount);
            conversationModel.setUserIds(new String[] { accountId });
            conversationModel.setConversationType(YWConversationType.SHOP);
            mTempConversation = new ShopConversation(mWxAccount, mConversationListModel, conversationModel, mContext);
            mTempConversation.setTemp(isTemp);
            shopConversation = (ShopConversation)mTempConversation;
            shopConversation.setConversationName(fetchShowName(conversationId));
        }
        return shopConversation;
    }

    private String fetchShowName(String cvsId){
        String account = AccountUtils.getShortSnick(cvsId);
        String appKey = AccountInfoTools.getAppkeyFromUserId(cvsId);
        YWProfileCallbackParam param = new YWProfileCallbackParam(account, appKey);
        IYWContact contactInfo = IMBaseProfileUtil.getContactProfileInfoEx(mYwContactManager, param);
        return (null != contactInfo && !TextUtils.isEmpty(contactInfo.getShowName())) ? contactInfo.getShowName() : "";
    }

    private P2PConversation createP2PConversation(String accountId, boolean isTemp) {
        P2PConversation conversation = null;
        boolean isShopAccount = false;
        final String conversationId = ConversationIdFetcher.fetchConversationId((ContactManager)mContactManager, accountId);
        if (!TextUtils.equals(conversationId, accountId)) {
            isShopAccount = true;
        }
        //如果账号不是分流成的商家子账号或店铺ID，则判断是否是商家帐号
        if (!isShopAccount) {
            IWxContact contact = mContactManager.getContact(accountId);
            if (null != contact && contact.isSeller()) {
                isShopAccount = true;
            }
        }
        if (isShopAccount) {
            LogHelper.d("im@msgrecv", "[MsgRecv-createP2PConversation]createSimpleShopConversation"+conversationId);
            conversation = createSimpleShopConversation(conversationId, accountId, isTemp);
        } else {
            LogHelper.d("im@msgrecv", "[MsgRecv-createP2PConversation]createSimpleP2PConversation"+conversationId);
            conversation = createSimpleP2PConversation(accountId, isTemp);
        }

        return conversation;
    }

    /**
     * 移除会话
     * @param conversation 将要移除的会话
     */
    @Override
    public void removeConversation(final YWConversation conversation) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (conversation == null) {
                    WxLog.e(TAG, "removeConversation conversation is null");
                    return;
                }
                WxLog.i(TAG, "removeConversation cvsID=" + conversation.getConversationId());
                List<YWConversation> cvsList = new ArrayList<YWConversation>();
                cvsList.add(conversation);
                removeConversationToServer(cvsList);
                mConversationListModel.removeConversation(conversation.getConversationId());
            }
        });
    }

    /**
     * 移除会话
     * @param cvsList 将要移除的会话集合
     */
    @Override
    public void removeConversation(List<YWConversation> cvsList) {
        if (cvsList == null || cvsList.isEmpty()) {
            return;
        }
        removeConversationToServer(cvsList);
        List<String> cvs_ids = new ArrayList<String>();
        for (YWConversation conv : cvsList) {
            cvs_ids.add(conv.getConversationId());
        }
        mConversationListModel.removeConversation(cvs_ids);
    }

    /**
     * 根据会话ID移除会话
     * @param cvrId 待移除的会话唯一标识
     */
    @Override
    public void removeConversation(final String cvrId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                YWConversation conv = getConversation(cvrId);
                removeConversation(conv);
            }
        });
    }

    /**
     * 移除所有会话
     */
    @Override
    public void removeAllConversation() {
        removeConversationToServer(mConversationList);
        mTempConversation = null;
        mConversationListModel.removeAllConversation();
    }

    /***
     * 到服务器端去移除会话
     * @param cvsList 会话集合
     */
    private void removeConversationToServer(List<YWConversation> cvsList) {
        WxLog.d(TAG, "removeConversationToServer");
        if (cvsList == null || cvsList.isEmpty()) {
            WxLog.w(TAG, " cvsList is null or empty");
            return;
        }

        for(YWConversation conv : cvsList){
            long serverTime = mWxContext.getServerTime()/1000;
            long latestTime = conv.getLatestTime();
            if(latestTime > serverTime){
                serverTime = latestTime;
            }

            if (IMChannel.getAppId() == 3) {
                String useNewInterfaceForRctList = ConfigManager.getConfig(mWxAccount.getLid(),"tb_common","enable_useNewInterfaceForRctList");
                if ("0".equals(useNewInterfaceForRctList)) {
                    HttpChannel.getInstance().delLatestShopContact(mWxContext, conv.getConversationId(), null);
                }
            }
            SocketChannel.getInstance().deleteConversation(mWxContext, null, conv.getConversationId(), (int)serverTime, !mContactManager.isShoppingGuide(AccountUtils.getShortSnick(conv.getConversationId())) && ConversationIdFetcher.isConversationMerged());
        }
    }
    /***
     * 设置会话置顶到server
     * @param  conv 会话
     * @param  top  true->置顶，false->取消置顶
     */
    private void setConversationTopToServer(YWConversation conv,boolean top) {
        if (canDoReadTimeConversation(conv)) {
            long topTime = 0L;
            if (top) {
                topTime = System.currentTimeMillis() / 1000;
            }
            SocketChannel.getInstance().setConversationTop(mWxContext, null, conv.getConversationId(), (int)topTime);
        }
    }

    /**
     * 根据会话ID获得一个会话
     * @param conversationId 会话ID
     * @return conversation
     */
    @Override
    public YWConversation getConversation(String conversationId) {
        YWConversation conversation = null;
        synchronized (this) {
            if (TextUtils.isEmpty(conversationId)) {
                return null;
            }
            conversationId = AccountUtils.tbIdToHupanId(conversationId);

            if (mTempConversation != null && mTempConversation.getConversationId().equals(conversationId)) {
                conversation = mTempConversation;
            } else {
                synchronized(((DoubleCacheList)mConversationList).getCacheLock()) {
                    for (YWConversation conv : mConversationList) {
                        if (conv.getConversationId().equals(conversationId)) {
                            conversation = conv;
                            return conversation;
                        }
                    }
                }
                Object customData = TaskReceiverMgr.getInstance().getCustomData(1, conversationId);
                if (customData instanceof YWConversation) {
                    return (YWConversation) customData;
                }
                WxLog.d(TAG, "getConversation: not found conversationId = " + conversationId);
				//workaround：按plugin1模糊匹配会话
                if (conversationId.contains("plugin1")) {
                    if (mTempConversation != null && mTempConversation.getConversationId().contains("plugin1")) {
                        conversation = mTempConversation;
                        WxLog.d(TAG, "getConversation: found by workaround [TempConversation] conversationId = " + conversationId);
                        return conversation;
                    }

                    synchronized(((DoubleCacheList)mConversationList).getCacheLock()) {
                        for (YWConversation conv : mConversationList) {
                            if (conv.getConversationId().contains("plugin1")) {
                                conversation = conv;
                                WxLog.d(TAG, "getConversation: found by workaround [ConversationList] conversationId = " + conversationId);
								return conversation;
                            }
                        }
                    }
                }
                conversation = mConversationListModel.getAMPChildConversation(conversationId);
            }
        }
        return conversation;
    }

    public void updateTempConversation(Conversation conversation) {
        mTempConversation = conversation;
    }

    @Override
    public long getConversationReadTimeStamp(IMsg _msg, String conversationId) {
        long timeStamp = 0;

        IMsgReadedHandlerItf msgReadedHandler = getMsgReadedHandlerItf();

        WxLog.d(TAG, "@MESSAGE@RECEIVE", "getConversationReadTimeStamp, conversationId = " + conversationId + ", msgId = " + _msg.getMsgId());

        if (msgReadedHandler != null && _msg instanceof IOfflineMsg) {
            timeStamp = msgReadedHandler.getUnreadMsgTimeStamp(conversationId,
                    !((IOfflineMsg) _msg).isOffline());
            if (timeStamp > System.currentTimeMillis() * 10) {
                AppMonitorWrapper.counterCommit("ReadTimes", String.valueOf(timeStamp), 1.0);
            }
        }
        return timeStamp;
    }

    @Override
    public boolean onPushMessage(final String conversationId, final List<IMsg> msgItems, boolean isDingDong) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (msgItems != null)
                    WxLog.e(TAG, "@MESSAGE@RECEIVE", "onPushMessage, msgCount = " + msgItems.size() + ", content " + msgItems.get(0).getContent());
                onPushMessage(conversationId, msgItems, -1, isDingDong);
            }
        });
        long lastMsgTime = mWxAccount.getServerTime();
        MsgStructuredLogUtil.receiveMsg(mWxAccount, conversationId, msgItems, lastMsgTime);

        return true;

    }

    public void onPushMessage(final String conversationId, final List<IMsg> msgItems, int unReadCount, boolean dingdong) {
        WxLog.i(TAG, "@MESSAGE@RECEIVE", "接收在线消息, conversationId = " + conversationId);

        String fmAccount = mContext.getString(R.string.hupan_wangxin_team_account);
        if (fmAccount.equals(conversationId)) {
            return;
        }

        IWxContact contact = mContactManager.getContact(conversationId);

        //判断买家是否是导购，是的话判断距离上次拉取信息是否超过一天，超过则更新
        asyncFetchShoppingGuideProfile(contact);

        if (contact != null && contact.isBlocked()) {
            WxLog.d(TAG, "@MESSAGE@RECEIVE", "contact is null or is Blocked");
            return;
        }

        if (msgItems != null && msgItems.size() > 0) {
            DelayedMsg msg = new DelayedMsg();
            msg.conversationId = conversationId;
            msg.msgItems = msgItems;
            msg.unReadCount = unReadCount;
            msg.dingdong = dingdong;
            delayedMsgList.add(msg);
            handler.removeCallbacks(checkIdle);
            handler.postDelayed(checkIdle, delayTimeMillis);

            WxLog.d(TAG, "add msgItems to delayedMsgList, msgItemSize = " + msgItems.size());
        }
    }

    private void asyncFetchShoppingGuideProfile(IWxContact contact) {
        if (needFetchContactProfile(contact)) {
            ContactManager contactManager = (ContactManager)mContactManager;
            contactManager.getShoppingGuideFromServer(contact.getLid(), null);
        }
    }

    private boolean needFetchContactProfile(IWxContact contact) {
        if (contact instanceof Contact) {
            Contact shoppingGuide = (Contact) contact;
            return mContactManager.isShoppingGuide(shoppingGuide.getUserId()) && mWxAccount.getServerTime()
                    - shoppingGuide.getLastUpdateProfile() > 24 * 3600 * 1000;
        }

        return false;
    }

    private boolean handleNewMsg() {
        boolean needDelayCheckIdle = false;
        WxLog.d(TAG, "handleNewMsg, delayedMsgListSize = " + delayedMsgList.size());

        if (!delayedMsgList.isEmpty()) {
            DelayedMsg msg = delayedMsgList.remove(0);
            if (IMChannel.DEBUG) {
                WxLog.d(TAG, "handleNewMsg: " + msg.msgItems.toString());
            }
            handlePushMessages(msg.conversationId, msg.msgItems, msg.unReadCount, msg.dingdong);
            needDelayCheckIdle = true;
        }
        return needDelayCheckIdle;
    }

    private void handlePushMessages(String conversationId, List<IMsg> msgItems, int unReadCount, boolean dingdong) {
        if (msgItems.size() > 0) {
            IMsg tmp = msgItems.get(0);
            WxLog.d(TAG, "@MESSAGE@RECEIVE", "msgId = " + tmp.getMsgId() + ", authorId = " + tmp.getAuthorId() + ", msgType = " + tmp.getSubType());
            WxLog.d(TAG, "@MESSAGE@RECEIVE", "handlePushMessages: " + tmp.toString());
        }

        if (IMChannel.getAppId() == 3 && conversationId.startsWith("cnnotify")) {//appId为3时，cnnotify开头的会话不处理
            return;
        }

        List<IMsg> msgItemList = IMMessageUtil.getPushMessages(msgItems);

        P2PConversation conversation = createP2PConversation(conversationId, false);

        boolean pushResult = false;
        int size = msgItemList.size();
        if (size > 0) {
            long time = getConversationReadTimeStamp(msgItemList.get(0), conversation.getConversationId());
            int totalUnreadCount = getTotalUnreadMsgCount();
            WxLog.d(TAG, "@MESSAGE@RECEIVE", "msgId = " + msgItemList.get(0).getMsgId() + ", timeStamp = " + time + ", totalUnreadCount = " + totalUnreadCount);

            mConversationListModel.addUnreadCountChangeListener(conversation);
            pushResult = conversation.onPushMessage(msgItemList, time, unReadCount, totalUnreadCount, dingdong);

            int lastMsgSubType = msgItemList.get(msgItemList.size() - 1).getSubType();
            if (pushResult || lastMsgSubType == 65360) {
                conversation.updateConversation(msgItemList.size(), dingdong, totalUnreadCount, conversation.getConversationModel().getUnreadCount());
                mConversationListModel.updateConversation(conversation);
            }
        }

        int delta = msgItems.size() - msgItemList.size();
        if (delta > 0) {
            handleShopSystemMessages(conversation, msgItems);
        }

        WxLog.i(TAG, "@MESSAGE@RECEIVE", "handlePushMessages, pushResult = " + pushResult + ", transMsgCount = " + delta);

        if (pushResult || delta > 0) {
            WxLog.d(TAG, "@MESSAGE@RECEIVE", "handlePushMessages, msgSize = " + msgItems.size());
            List<YWMessage> messageList = new ArrayList<YWMessage>(msgItems.size());
            YWMessage message;

            String prefix = conversationId.substring(0, 8);
            String appKey = AccountInfoTools.getAppKey(prefix);

            String uid = conversationId.substring(8);

            Collections.sort(msgItems, new Comparator<IMsg>() {
                @Override
                public int compare(IMsg lhs, IMsg rhs) {
                    return lhs.getTime() - rhs.getTime() < 0 ? -1 : (lhs.getTime() - rhs.getTime() > 0 ? 1 : 0);
                }
            });
            for (int i = 0; i < msgItems.size(); i++) {
                message = conversation.getMessageList().unpackMsg(msgItems.get(i));
                ((Message) message).setConversationId(conversation.getConversationId());
                WxLog.d(TAG, "@MESSAGE@RECEIVE", "handlePushMessages, msgId = " + message.getMsgId());

                if(null != message) {
                    messageList.add(message);

                    for (IYWPushListener listener : mConversationListeners) {
                        YWAppContactImpl.YWAppContactImplBuilder builder = new YWAppContactImpl.YWAppContactImplBuilder(uid, appKey);
                        YWAppContactImpl contactImpl = new YWAppContactImpl(builder);
                        contactImpl.setPrefix(prefix);
                        listener.onPushMessage(contactImpl, message);
                    }

                    if (message.getSubType() == 66 && (handleVideoChatMsg(message, AccountUtils.getShortSnick(mWxAccount.getLid()),mWxAccount.getAppkey())
                            || handleHongbaoCustomMsg(msgItems.get(i), message, AccountUtils.getShortSnick(mWxAccount.getLid()),mWxAccount.getAppkey()))){
                        return;
                    }
                }

            }
            for (IYWP2PPushListener listener : mP2PPushListeners) {
                YWAppContactImpl.YWAppContactImplBuilder builder = new YWAppContactImpl.YWAppContactImplBuilder(uid, appKey);
                YWAppContactImpl contactImpl = new YWAppContactImpl(builder);
                contactImpl.setPrefix(prefix);
                WxLog.i(TAG, "@MESSAGE@RECEIVE", "onPushMessage, listener = " + listener);
                listener.onPushMessage(contactImpl, messageList);
            }
        }
    }

    private boolean handleVideoChatMsg(YWMessage msg, String account, String appKey) {
        try {
            Class videoClass = Class.forName("com.alibaba.mobileim.vchat.presenter.VideoChatManager");
            if (videoClass != null) {
                Method method = videoClass.getMethod("handleVideoChatPushMessage", YWMessage.class, String.class, String.class);
                if (method != null) {
                    Object result = method.invoke(videoClass, msg, account, appKey);
                    if(result instanceof Boolean){
                        return (Boolean)result;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 处理红包提醒类自定义消息并留言到对应会话
     * @param msg
     * @param ywmsg
     * @return
     */
    private boolean handleHongbaoCustomMsg(IMsg msg, YWMessage ywmsg, String account, String appKey){
        if(msg != null){
            //红包sdk不一定被集成，先用反射检查，找不到则不处理
            try {
                Class.forName("com.alibaba.mobileim.ui.hongbao.SendHongbaoActivity");
            }catch (ClassNotFoundException e){
                return false;
            }

            YWMessageBody body = ywmsg.getMessageBody();
            int customId = -1;
            if(body != null){
                String content = body.getContent();
                if(!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        WxLog.d(TAG, "handleHongbaoCustomMsg:" + content);
                        if (jsonObject != null && jsonObject.has("customType")) {
                            customId = Integer.parseInt(jsonObject.getString("customType"));
                            if(customId == 30001){//红包提醒类
                                boolean needConsume = true;
                                String convId = jsonObject.optString("convId");
                                String uid = jsonObject.optString("uid");
                                int convType = jsonObject.optInt("convType");

                                uid = AccountUtils.tbIdToHupanId(uid);
                                convId = AccountUtils.tbIdToHupanId(convId);

                                final String cvsId = convId;

                                if(mWxAccount != null && AccountUtils.tbIdToHupanId(mWxAccount.getLid()).equals(uid)){
                                    if(convId != null) {
                                        if(convType == 1){//p2p单聊

                                            if(ywmsg instanceof Message){
                                                ((Message)ywmsg).setConversationId(convId);
                                                ((Message)ywmsg).setHasSend(YWMessageType.SendState.init);
                                            }
                                            P2PConversation p2PConversation = createP2PConversation(convId, false);

                                            ywmsg.setIsLocal(true);
                                            ywmsg.setNeedSave(true);

                                            if(p2PConversation != null) {
                                                p2PConversation.getMessageSender().sendMessage(ywmsg, 120, null);

                                                //delay wait for sending done
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //notify conversation to scroll to bottom
                                                        Intent scrollToBottom = new Intent("ACTION_SCROLL_TO_BOTTOM");
                                                        scrollToBottom.putExtra("cvsId", cvsId);
                                                        LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(scrollToBottom);
                                                    }
                                                } ,1000);
                                            }
                                        }else if(convType == 2){

                                            if(TextUtils.isDigitsOnly(convId)){

                                                final String tribeCvsId = "tribe"+ Long.parseLong(convId);


                                                if(ywmsg instanceof Message){
                                                    ((Message)ywmsg).setConversationId(tribeCvsId);
                                                    ((Message)ywmsg).setHasSend(YWMessageType.SendState.init);
                                                }


                                                if (mIXTribeConversationMgr != null) {
                                                    YWConversation conversation = mIXTribeConversationMgr.createTribeConversation(tribeCvsId);

                                                    ywmsg.setIsLocal(true);
                                                    ywmsg.setNeedSave(true);

                                                    if(conversation != null ) {
                                                        conversation.getMessageSender().sendMessage(ywmsg, 120, null);

                                                        //delay wait for sending done
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                //notify conversation to scroll to bottom
                                                                Intent scrollToBottom = new Intent("ACTION_SCROLL_TO_BOTTOM");
                                                                scrollToBottom.putExtra("cvsId", tribeCvsId);
                                                                LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(scrollToBottom);
                                                            }
                                                        } ,1000);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                return needConsume; //true == need consume the messages ==do not use it to do rest process
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 处理商家消息中的系统消息
     * @param conversation
     * @param msgItems
     */
    private void handleShopSystemMessages(YWConversation conversation, List<IMsg> msgItems) {
        List<IMsg> shopSystemMessages = IMMessageUtil.getShopSystemMessages();
        if (null != shopSystemMessages && shopSystemMessages.size() > 0) {
            for (IMsg shopSystemMsg : shopSystemMessages) {
                msgItems.remove(shopSystemMsg);
            }
        }

        if (null != shopSystemMessages && shopSystemMessages.size() > 0
                && conversation instanceof ShopConversation) {
            ((ShopConversation) conversation).onShopSystemMessage(shopSystemMessages);
        }
    }

    @Override
    public void onInputStatus(byte status, final String sendId) {
        if (mEnableInputStatus) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    YWConversation conv = getConversation(ConversationIdFetcher.fetchConversationId((ContactManager)mContactManager, sendId));
                    if(conv instanceof P2PConversation){
                        ((P2PConversation)conv).onInputStatus(status, sendId);
                    }

                }
            });
        }
    }

    /**
     * 是否置顶某个会话
     * @param conversation 会话
     * @param b    true->置顶，false->取消置顶
     * @param callback 会话置顶操作的回调函数,onSuccess返回一个null
     */
    @Override
    public void setTop(YWConversation conversation, boolean top, IWxCallback callback) {
        WxLog.v(TAG, "top:setTop");
        if (conversation instanceof Conversation) {
            Conversation conv = (Conversation) conversation;
            if (!conv.isTemp()) {
                WxLog.v(TAG, "top:setTop, is not temp");
                conv.setTop(top);
                mConversationListModel.updateConversation(conv);
                if (callback != null)
                    callback.onSuccess();
                setConversationTopToServer(conversation,top);
                return;
            }
        }
        if (callback != null) {
            callback.onError(0, "");
        }
    }

    @Override
    public void addListener(final IYWConversationListener listener) {
        if (WXUtil.isMainThread()) {
            mListeners.add(listener);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mListeners.add(listener);
                }
            });
        }
    }

    @Override
    public void removeListener(final IYWConversationListener listener) {
        if (WXUtil.isMainThread()) {
            mListeners.remove(listener);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mListeners.remove(listener);
                }
            });
        }
    }

    @Override
    public void onForceDisconnect(byte code, String title, String message) {

    }

    @Override
    public void onOtherPlatformLoginStateChange(int loginState, int platform, int errorMsg) {
        for (IYWMiscMsgListener listener : mMiscMsgListener) {
            listener.onOtherPlatformLoginStateChange(loginState, platform, errorMsg);
        }
    }

    @Override
    public void onLogining() {

    }

    @Override
    public void onReLoginSuccess() {
        autoSyncConversationFromServer();
        CloudSynInfo.clearCloudSynInfo();
    }

    @Override
    public void onLogout() {

    }

    public void init(String uId) {
        mConversationListModel.loadConversations(uId);
    }

    /**
     * 在线消息接收回调
     */
    @Override
    public boolean onPushMessages(Map<String, List<IMsg>> pushMsg, boolean isDingDong) {
        WxLog.i(TAG, "onPushMessages");

        for (Map.Entry<String, List<IMsg>> entry : pushMsg.entrySet()) {
            String conversationId = entry.getKey();
            List<IMsg> msgItems = entry.getValue();
            IWxContact contact = mContactManager.getContact(conversationId);

            MsgStructuredLogUtil.receiveMsg(mWxAccount, conversationId, msgItems, mWxAccount.getServerTime());

            if (contact != null && contact.isBlocked() || mContext.getString(R.string.hupan_wangxin_team_account).equals(conversationId)) {
                continue;
            }

            //判断买家是否是导购，是的话判断距离上次拉取信息是否超过一天，超过则更新
            asyncFetchShoppingGuideProfile(contact);

            if (msgItems != null && msgItems.size() > 0) {
                IMsgReadedHandlerItf msgReadedHandlerItf = getMsgReadedHandlerItf();
                int unReadCount = -1;
                if (msgReadedHandlerItf != null) {
                    unReadCount = msgReadedHandlerItf.getUnreadCount(conversationId);
                    WxLog.d(TAG, "unReadCount = " + unReadCount + " with ConversationId = " + conversationId);
                }
                DelayedMsg msg = new DelayedMsg();
                msg.conversationId = conversationId;
                msg.msgItems = msgItems;
                if (unReadCount >= 0) {
                    msg.unReadCount = unReadCount;
                } else {
                    msg.unReadCount = -1;
                }
                msg.dingdong = isDingDong;
                delayedMsgList.add(msg);
            }
        }
        handler.removeCallbacks(checkIdle);
        handler.postDelayed(checkIdle, delayTimeMillis);
        return true;
    }

    @Override
    public void onServerAddressNotify(String serverAddress) {

    }

    @Override
    public void onFail(int errorCode) {

    }

    @Override
    public void onLoginSuccess(String userId, String nickName) {
        CloudSynInfo.clearCloudSynInfo();
        if(YWAPI.getYWSDKGlobalConfig().enableConversationCloud()) {
            autoSyncConversationFromServer();
        }
    }

    @Override
    public void onVersionNotify(String version, String url) {}

    @Override
    public void onReadTime(String conversationId, int time) {}

    @Override
    public void onReadTimes(List<IReadedNotify> notifies, boolean isDingDong) {
    }

    @Override
    public void markAllReaded() {
        synchronized(((DoubleCacheList)mConversationList).getCacheLock()){
            markAllRead(mConversationList);
        }
    }

    @Override
    public void markAllRead(List<YWConversation> conversations) {
        for(YWConversation c : conversations){
            if (((Conversation)c).isP2PConversation() || (c instanceof ITribeConversation)) {
                markReadedImpl(c, true, false);
            }else{
                markReadedImpl(c, false, false);
            }
        }
        mConversationListModel.notifyUpdate();
    }

    @Override
    public void markAllRead(YWConversation conversation) {
        if(conversation == null)
            return;
        if (((Conversation) conversation).isP2PConversation() || (conversation instanceof ITribeConversation)) {
            markAllRead(conversation, true);
        } else {
            markAllRead(conversation, false);
        }
    }

    private boolean canDoReadTimeConversation(YWConversation conv){
        if(conv.getConversationType()== YWConversationType.P2P
                || conv.getConversationType()==YWConversationType.Tribe
                || conv.getConversationType()==YWConversationType.SHOP) {
            return true;
        }
        return false;
    }
    /**
     * 发送所有消息为已读，设置会话为所有会话的已读状态，未读数为0
     * @param conversation  会话
     * @param syncTime   当该参数为true时，同步更新已读时间；当该参数为false时，不同步更新已读时间
     */
    public void markAllRead(YWConversation conversation, boolean syncTime) {
        markReadedImpl(conversation, syncTime, true);
    }

    private void markReadedImpl(YWConversation c, boolean syncTime, boolean isNotify){

        if (c instanceof Conversation) {
            Conversation conv = (Conversation) c;
            if(syncTime) {
                long readtime = mWxContext.getServerTime() / 1000;
                long lastTime = conv.getLatestTime();
                if (lastTime > readtime) {
                    readtime = conv.getLatestTime();
                }
                IMsgReadedHandlerItf msgReadedHandlerItf = getMsgReadedHandlerItf();
                if (msgReadedHandlerItf != null) {

                    if(canDoReadTimeConversation(c)){

                    msgReadedHandlerItf.setConversationReadedToServer(conv, readtime);
                    }

                    conv.getConversationModel().setMsgReadTimeStamp(readtime);

                }
            }
            conv.markAllRead(!syncTime);
        }
        if(isNotify){
            mConversationListModel.notifyUpdate();
        }
    }

    private IMsgReadedHandlerItf getMsgReadedHandlerItf() {
        if (mWxAccount == null) {
            WxLog.e(TAG, "getMsgReadedHandler wangXinAccount is null");
            return null;
        }
        return mWxAccount.getMsgReadedHandlerItf();
    }

    private int getTotalUnreadCountFromCache() {
        int unReadCount = 0;
        List<YWConversation> convList = getConversationList();
        if (convList == null) {
            return unReadCount;
        }
        HashMap<Long, YWTribeSettingsModel> tribeSettingCache = YWIMPersonalSettings.getInstance(mWxAccount.getLid()).getTribeSettingCache();
        int size = convList.size();
        for (int i = 0; i < size; i++) {
            YWConversation conv = convList.get(i);
            if (conv == null) {
                continue;
            }
            if (conv.getConversationType() == YWConversationType.HJTribe || conv.getConversationType() == YWConversationType.Tribe) {
                ITribeConversation tribeConv = (ITribeConversation) conv;
                long tribeId = tribeConv.getTribeId();
                if (tribeSettingCache != null && tribeSettingCache.containsKey(tribeId)) {
                    YWTribeSettingsModel model = tribeSettingCache.get(tribeId);
                    if (model != null && model.getFlag() == 2) {
                        unReadCount += conv.getUnreadCount();
                    } else if (model == null) {//由于没有设置，需要计算消息未读数
                        unReadCount += conv.getUnreadCount();
                    }
                } else {//从来没有设置过群消息免打扰, 计算消息未读数
                    unReadCount += conv.getUnreadCount();
                }
            } else if (conv instanceof P2PConversation) {
                YWPeerSettingsModel peerSettingsModel = (YWPeerSettingsModel) YWIMPersonalSettings.getInstance(mWxAccount.getLid()).getPeerSettingCache().get(conv.getConversationId());
                if (peerSettingsModel != null && peerSettingsModel.getFlag() != 1) {
                    unReadCount += conv.getUnreadCount();
                } else if (peerSettingsModel == null) {//由于没有设置，需要计算消息未读数
                    unReadCount += conv.getUnreadCount();
                }
            } else if (conv.getConversationType() == YWConversationType.Custom) {
                String conId = conv.getConversationId(); //customsysplugin1
                if (conId != null && conId.startsWith("customsysplugin")) {
                    String strPlid = conId.substring("customsysplugin".length());
                    try {
                        if (TextUtils.isDigitsOnly(strPlid)) {
                            long plid = Long.parseLong(strPlid);
                            PluginSettingsModel pluginSettingsModel = (PluginSettingsModel) YWIMPersonalSettings.getInstance(mWxAccount.getLid()).getPluginSettingsCache().get(plid);

                            int flag = 1;
                            if (pluginSettingsModel != null && pluginSettingsModel.getItems() != null) {
                                flag = pluginSettingsModel.getItems().getPush();
                            }
                            if (flag != 0) { //消息未设置免打扰，需要计算消息未读数
                                unReadCount += conv.getUnreadCount();
                            }
                        } else {
                            unReadCount += conv.getUnreadCount();
                        }
                    } catch (Throwable e) {
                        unReadCount += conv.getUnreadCount();
                        WxLog.e(TAG, "plugin id wrong:" + strPlid, e);
                    }
                } else {
                    unReadCount += conv.getUnreadCount();
                }
            } else if (conv.getConversationType() == YWConversationType.AMPTribe) {
                if (Conversation.class.cast(conv).getIsAmpRemind()) {
                    unReadCount += conv.getUnreadCount();
                } else {
                    unReadCount += 0;
                }
            } else {
                unReadCount += conv.getUnreadCount();
            }
        }
        return unReadCount;
    }

    /**
     * 获得总未读消息数
     * @return
     */
    @Override
    public int getTotalUnreadMsgCount() {
        return getTotalUnreadCountFromCache();
    }

    /**
     * 从服务器加载各会话的最近消息
     * @param count
     * @param mLoadCallback
     *
     */
    @Override
    public void loadRecentConversationMessages(final int count, final IWxCallback mLoadCallback) {
        ICloudConversationManager conversationManager = CloudManagerFactory.createCloudConversationManager(mContext, mWxAccount);
        if(null != conversationManager){

            conversationManager.setInsertBatchMsgsToDBCallback(new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    for (IBatchCloudMessageListener listener : mBatchCloudMessageListeners) {
                        listener.onFinished();
                    }
                }

                @Override
                public void onError(int code, String info) {}

                @Override
                public void onProgress(int progress) {}
            });
            conversationManager.loadRecentMessage(count, getConversationList(), new IWxCallback() {
                @Override
                public void onSuccess(Object... result){
                    try {
                        if (null != result && result.length == 3) {
                            long t = (Long) result[0];
                            //设置最后一条消息
                            Map<String, List<IMsg>> msgItems = (Map<String, List<IMsg>>) result[1];
                            String qtype = (String) result[2];
                            for (Map.Entry<String, List<IMsg>> sub : msgItems.entrySet()) {
                                final String cvsId = sub.getKey();
                                List<IMsg> list = sub.getValue();
                                if (!list.isEmpty()) {
                                    mConversationListModel.updateContent(cvsId, list.get(0));
                                    YWConversation conversation = mConversationListModel.getConversation(cvsId);
                                    if (null != conversation) {
                                        Conversation conv = (Conversation) conversation;
                                        if (conv.getConversationType() == YWConversationType.SHOP) {
                                            String[] userIds = conv.getContactLids();
                                            List<String> lidList = new ArrayList<String>();
                                            if (null != userIds) {
                                                for (String id : userIds) {
                                                    lidList.add(id);
                                                }
                                            }

                                            for (Message m : (List<Message>) (Object) list) {
                                                if (!AccountUtils.equalAccount(m.getAuthorId(), mWxContext.getID())) {
                                                    lidList.remove(m.getAuthorId());
                                                    lidList.add(m.getAuthorId());
                                                }
                                            }

                                            conv.getConversationModel().setUserIds(lidList.toArray(new String[lidList.size()]));
                                            setUnreadMessageCount(conv.getConversationModel());
                                        }
                                        mConversationListModel.updateConversation(conv);
                                    }
                                }
                            }
                        }else {
                            if(mLoadCallback != null){
                                mLoadCallback.onSuccess();
                            }
                        }
                    }catch (Exception e){
                        if(mLoadCallback != null){
                            mLoadCallback.onSuccess();
                        }
                    }

                }
                @Override
                public void onProgress(int progress) {
                    if(mLoadCallback!=null)
                        mLoadCallback.onProgress(progress);
                }
                @Override
                public void onError(int code, String info) {
                    if(mLoadCallback != null){
                        mLoadCallback.onError(code, info);
                    }
                }
            });
        }
    }

    private String queryCvsId(long globalId, String senderId){
        Cursor cursor = null;
        try {
            cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, Constract.Messages.CONTENT_URI, mWxContext.getID(), null, "messageId=? and sendId=?",
                    new String[] { String.valueOf(globalId), senderId}, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("conversationId"));
            }
        } catch (Exception e) {
            WxLog.w(TAG, e);
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return null;
    }
    
    @Override
    public void onMsgFilter(final long globalId, final String senderId){
        final String cvsId = queryCvsId(globalId, senderId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(cvsId != null){
                    YWConversation conv = getConversation(ConversationIdFetcher.fetchConversationId((ContactManager)mContactManager, cvsId));
                    if(conv instanceof P2PConversation){
                        ((P2PConversation)conv).insertMessage(globalId);
                    }
                }else {
                    WxLog.e(TAG, "can not find cvsId by msgId:"+globalId+" and sendId:"+senderId);
                }
            }
        });
    }
    @Override
    public void onMsgSecurity(final long globalId, final String senderId, final List<String> tips, final int srcMsgType){
        final String cvsId = queryCvsId(globalId, senderId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(cvsId != null){
                    YWConversation conv = getConversation(ConversationIdFetcher.fetchConversationId((ContactManager)mContactManager, cvsId));
                    if(conv instanceof P2PConversation){
                        ((P2PConversation)conv).insertMessageWithContent(globalId, tips, srcMsgType, 1);
                    }
                }else {
                    WxLog.e(TAG, "can not find cvsId by msgId:"+globalId+" and sendId:"+senderId);
                }
            }
        });

    }

    @Override
    public void onPushSyncContactMsg(String account, IMsg msgItem,boolean isDingDong) {
        WxLog.d(TAG, "onPushSyncContactMsg conversationId " + account + " msgItemId == " + msgItem.getMsgId() + " time == " + msgItem.getTime());

        if (mWxContext == null || msgItem == null || mWxContext.getServerTime() / 1000 - msgItem.getTime() > 24 * 3600) {
            return;
        }
    }

    @Override
    public void onNeedAuthCheck(long globalId, String senderId, String tips) {
        if(senderId != null){
            YWConversation conv = getConversation(ConversationIdFetcher.fetchConversationId(
                    (ContactManager)mContactManager, senderId));
            if(conv instanceof P2PConversation){
                ((P2PConversation)conv).onNeedAuthCheck(globalId, senderId, tips);
            }
        }else {
            WxLog.e(TAG, "onNeedAuthCheck cvsId is null");
        }
    }

    /**
     * 根据会话id和会话类型创建一个临时会话
     * @param conversationId 会话id
     * @param conversationType 会话类型
     * @return
     */
    @Override
    public YWConversation createTempConversation(String conversationId, int conversationType) {
        YWConversation conversation = null;
        if(conversationType!=YWConversationType.AMPTribe.getValue()) {
            conversationId = conversationId.toLowerCase();
        }

        if (conversationType == YWConversationType.P2P.getValue()) {
            conversation = createP2PConversation(conversationId, true);
        } else if (conversationType == YWConversationType.SHOP.getValue()) {
            final String _conversationId = ConversationIdFetcher.fetchConversationId(
                    (ContactManager)mContactManager, conversationId);
            conversation = createSimpleShopConversation(_conversationId, conversationId, true);
        } else if (conversationType == YWConversationType.Tribe.getValue()) {
            if (mIXTribeConversationMgr != null) {
                conversation = mIXTribeConversationMgr.createTribeConversation(conversationId);
            }
        } else if(conversationType == YWConversationType.HJTribe.getValue()){
            if (mIXTribeConversationMgr != null) {
                conversation = mIXTribeConversationMgr.createHJTribeConversation(conversationId);
            }
        } else if(conversationType == YWConversationType.AMPTribe.getValue()){

            if (mIXTribeConversationMgr != null) {
                String tribeId = ConversationConstPrefix.getTribeID(conversationId);
                String pcCCode  = AmpTribeRelationBiz.getParentTribeId(mWxAccount.getUserContext(), tribeId);
                conversation = mIXTribeConversationMgr.createAMPTribeConversation(conversationId,
                        AmpTribeRelationBiz.getParentConversationId(pcCCode));
            }
        }
        if (null != conversation && conversation instanceof Conversation) {
            mTempConversation = Conversation.class.cast(conversation);
        }
        return conversation;
    }

    @Override
    public void addConversationListener(IYWPushListener listener) {
        mConversationListeners.add(listener);
    }

    @Override
    public void removeConversationListener(IYWPushListener listener) {
        mConversationListeners.remove(listener);
    }

    @Override
    public void addP2PPushListener(IYWP2PPushListener listener) {
        mP2PPushListeners.add(listener);
        WxLog.d(TAG, "addP2PPushListener, listener = " + listener);
    }

    @Override
    public void removeP2PPushListener(IYWP2PPushListener listener) {
        mP2PPushListeners.remove(listener);
        WxLog.d(TAG, "removeP2PPushListener, listener = " + listener);
    }

    public Set<IYWP2PPushListener> getP2PPushListener() {
        return mP2PPushListeners;
    }

    @Override
    public void addTribePushListener(IYWTribePushListener listener) {
        mTribePushListeners.add(listener);
    }

    @Override
    public void removeTribePushListener(IYWTribePushListener listener) {
        mTribePushListeners.remove(listener);
    }

    @Override
    public void onEServiceStatusUpdate(byte status) {
        for (IYWMiscMsgListener listener : mMiscMsgListener) {
            listener.onEServiceStatusUpdate(status);
        }
    }

    @Override
    public void onConversationAccountChanged(String account) {

    }

    @Override
    public void onMsgReallyReaded(final List<IMsg> msgs, final String _cvsId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String cvsId = ConversationIdFetcher.fetchConversationId((ContactManager)mContactManager, _cvsId);
                Conversation conversation = (Conversation) getConversation(cvsId);
                if (conversation == null) {
                    WxLog.e(TAG, "onMsgReallyRead getConverSation null conversationID=" + cvsId);
                    return;
                }
                conversation.onMsgReallyReaded(msgs);
                for (IYWConversationListener listener : mListeners) {
                    listener.onItemUpdated();
                }
            }
        });
    }

    public String getUserShowName(String userId) {
        String showName = null;
        if (mYwContactManager != null) {
            String userName = AccountUtils.getShortSnick(userId);
            String appKey = AccountInfoTools.getAppkeyFromUserId(userId);
            IYWContact ywContact = mYwContactManager.getContactProfileInfo(userName, appKey);
            if (ywContact != null) {
                showName = ywContact.getShowName();
            }
        }
        if (mContactManager != null) {
            IWxContact contact = mContactManager.getContact(userId);
            if (contact != null)
                showName = contact.getShowName();
        }
        if (TextUtils.isEmpty(showName)) {
            showName = YWDnickUtil.getDnickIfCan(mWxAccount.getLid(), userId);
        }

        return showName;
    }

    private void setUnreadMessageCount(ConversationModel conversation) {
        WxLog.d(TAG, "setUnreadMessageCount, conversation = " + conversation.getConversationId());

        IMsgReadedHandlerItf msgReadedHandlerItf = getMsgReadedHandlerItf();
        if (msgReadedHandlerItf != null) {
            int unReadCount = msgReadedHandlerItf.getUnreadCount(conversation.getConversationId());
            WxLog.v(TAG, "unReadCount = " + unReadCount);
            if (unReadCount >= 0) {
                conversation.setUnReadCount(unReadCount);
            }
        }
    }

    @Override
    public void getRecentConversations(final int count, final boolean isRefresh, final boolean isManual, final IWxCallback resultCallback){
        if(resultCallback != null) {
            resultCallback.onProgress(0);
        }

        if(isRefresh) {
            final long version = getConversationVersion();
            WxLog.d(TAG, "@conversation", "sync recent conversation version=" + version);
            final IWxCallback getLatestContactCallBack = new IWxCallback() {
                @Override
                public void onSuccess(final Object... data) {
                    onGetLatestContactsRsp(resultCallback, isManual, data);
                }

                @Override
                public void onProgress(int result) {
                    if (resultCallback != null) {
                        resultCallback.onProgress(result);
                    }
                }

                @Override
                public void onError(int code, String info) {
                    if (resultCallback != null) {
                        resultCallback.onError(code, info);
                    }
                }
            };
            final boolean queryTop3Actor = true;
            HttpChannel.getInstance().getLatestContacts(mWxContext, count, version, ConversationIdFetcher.isConversationMerged(), queryTop3Actor, getLatestContactCallBack);

        } else {
            WxLog.d(TAG,"sync recent conversation from local");
            List<YWConversation> list = new ArrayList<YWConversation>();
            synchronized(((DoubleCacheList)mConversationList).getCacheLock()){
                for(YWConversation conv: mConversationList){
                    if(conv.getConversationType()== YWConversationType.P2P){
                        list.add(conv);
                    }else if(conv.getConversationType()==YWConversationType.Tribe){
                        list.add(conv);
                    }
                    if(list.size() >= count){
                        break;
                    }
                }
            }
            if (resultCallback != null) {
                resultCallback.onSuccess(list);
                resultCallback.onProgress(100);
            }
        }

    }

    private void onGetLatestContactsRsp(final IWxCallback resultCallback, final boolean isManual,
                                        Object... data) {
        WxLog.d(TAG, "@conversation", "获取最近联系人成功，开始获取最近联系人会话，count = " + ((List) data[0]).size() + " " + mWxAccount.getLid());
        long time;
        try {
            String ver = String.valueOf(data[1]);
            time = Long.valueOf(ver);
            setConversationVersion(time);
        } catch (NumberFormatException e1) {
            WxLog.w(TAG, e1);
        }
        List<IRecentConversation> list = (List<IRecentConversation>) data[0];
        if (list == null || list.isEmpty()) {
            resultCallback.onSuccess(new ArrayList<String>());
            return;
        }
        final Map<String,IMsg> resultRecentMsg = new HashMap<String, IMsg>();
        final Map<String, IMsg> recentMsgs = (Map<String, IMsg>) data[2];
        for(Map.Entry<String, IMsg> entry:recentMsgs.entrySet()){
            IMsg lastMsg = entry.getValue();
            if(lastMsg != null && !mConversationListModel.hasDeleted(lastMsg)){
                boolean isShopGuide = lastMsg.getMsgExInfo() != null && lastMsg.getMsgExInfo().containsKey("isShopGuide") && TextUtils.equals("true", (CharSequence) lastMsg.getMsgExInfo().get("isShopGuide"));
                if(isShopGuide){
                    Contact shoppingGuide = (Contact) mContactManager.getContact(entry.getKey());
                    shoppingGuide.setSpecialIdentity(1);
                    ((ContactManager) mContactManager).addShoppingGuide(entry.getKey());
                    DataBaseUtils.replaceValue(mContext, ContactsConstract.WXContacts.CONTENT_URI,
                            mWxAccount.getLid(), shoppingGuide.getContentValues());
                }
                if(ConversationIdFetcher.isConversationMerged() && !isShopGuide) {
                    resultRecentMsg.put(AccountUtils.getMainAccouintId(entry.getKey()), entry.getValue());
                } else {
                    resultRecentMsg.put(entry.getKey(), entry.getValue());
                }
            }
        }
        final List<String> contacts = new ArrayList<String>();
        final ArrayList<ConversationModel> conversations = new ArrayList<ConversationModel>();
        String strLatestTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                mContext.getString(R.string.MM_dd_hh_mm), Locale.getDefault());
        int index = 0;
        for (IRecentConversation latestContact : list) {
            if (latestContact.isDeleted()) {
                WxLog.d(TAG, "isDeleted cvsid="+latestContact.getLongContactId());
                removeConversation(latestContact.getLongContactId());
                continue;
            }
            boolean isTribe = latestContact.isTribe();
            if (!isTribe) {
                if(!DeviceMsgPProcesser.isQianniu()&&mWxContext.getID().equals(latestContact.getLongContactId())){
                    continue;
                }
                IWxContact contact = mContactManager.getContact(latestContact.getLongContactId());
                if ((contact != null && contact.isBlocked()) ||
                        mYwContactManager.isBlackContact(AccountUtils.getShortSnick(latestContact.getLongContactId()), AccountInfoTools.getAppkeyFromUserId(latestContact.getLongContactId())) 
                        || "cnnotify红包消息".equals(latestContact.getLongContactId())) {
                    continue;
                }
            }

            strLatestTime = mContext.getString(R.string.aliyw_conversation_latest_contact_time);
            StringBuilder sb = new StringBuilder(strLatestTime);
            Date dt = new Date((long) latestContact.getLatestMsgTime() * 1000);
            sb.append(simpleDateFormat.format(dt));
            strLatestTime = sb.toString();
            final String convId = ConversationIdFetcher.fetchConversationId((ContactManager) mContactManager, latestContact.getLongContactId());
            if (isTribe) {
                IXTribeManager tribeManager = getTribeManager();
                if (tribeManager != null) {
                    long tribeId = Long.parseLong(convId.substring("tribe".length()));
                    tribeManager.asyncFetchTribeInfo(tribeId, null);
                }
            }
            contacts.add(convId);
            final ConversationModel conv = new ConversationModel(convId, mWxAccount);
            conv.setContent(strLatestTime);
            conv.setMessageTime(latestContact.getLatestMsgTime());
            conv.setUserIds(new String[]{ConversationIdFetcher.fetchConversationId((ContactManager) mContactManager, latestContact.getLongContactId())});
            conv.setMsgReadTimeStamp(latestContact.getUnreadTimeStamp());
            if (latestContact.isTop()) {
                conv.setSetTopTime(latestContact.getSetTopTime());
            }else {
                conv.setSetTopTime(0L);
            }
            if (isTribe) {
                conv.setConversationType(YWConversationType.Tribe);
            }else {
                conv.setConversationType(YWConversationType.SHOP);
            }

            conv.setUnReadCount(latestContact.getUnreadCount());
            conversations.add(conv);

            IMsgReadedHandlerItf msgReadedHandlerItf = getMsgReadedHandlerItf();
            ReadTimeItem readTimeItem = new ReadTimeItem();
            readTimeItem.setContact(conv.getConversationId());
            readTimeItem.setMsgCount(conv.getUnreadCount());
            readTimeItem.setTimeStamp((int) conv.getMsgReadTimeStamp());
            readTimeItem.setLastMsgTime(conv.getLatestTime());

            if (index == 0 || (null!=list && index==list.size() - 1)) {
                WxLog.d(TAG,"@conversation", " "+conv.getConversationName() + " " + strLatestTime);
            }
            index++;

            if (msgReadedHandlerItf != null) {
                msgReadedHandlerItf.setReadTime(readTimeItem);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                IMsgReadedHandlerItf msgReadedHandlerItf = getMsgReadedHandlerItf();
                if (msgReadedHandlerItf != null) {
                    msgReadedHandlerItf.setDataIsReady();
                }

                WxLog.d(TAG, "run: mergeConversations");
                mConversationListModel.mergeConversations(conversations);

                if(!isManual) {
                    if (data.length > 2) {
                        mConversationListModel.updateContent(resultRecentMsg);
                    }

                    if (resultCallback != null) {
                        resultCallback.onSuccess(contacts);
                    }
                }
            }
        });
    }

    @Override
    public boolean updateCustomConversation(YWCustomConversationUpdateModel customConversation) {
        Conversation customConversationDb = getCustomConversation(customConversation);
        if (null != customConversationDb) {
            mConversationListModel.updateConversation(customConversationDb);
        }
        return true;
    }

    private Conversation getCustomConversation(YWCustomConversationUpdateModel customConversation) {
        Conversation result = null;
        String conversationId = "custom" + customConversation.getIdentity();
        if(TextUtils.equals(customConversation.getIdentity(), "sysTribe")
                || TextUtils.equals(customConversation.getIdentity(), "sysfrdreq")){
            conversationId = customConversation.getIdentity();
        }
        WxLog.d(TAG, "getCustomConversation: conversationId = " + conversationId);
        YWConversation convInfo = getConversation(conversationId);
        if (!(convInfo instanceof CustomConversation)) {
            ConversationModel conversationModel = new ConversationModel(conversationId, mWxAccount);
            conversationModel.setContent(customConversation.getContent());
            if(customConversation.getLastestTime() > 0){
                conversationModel.setMessageTime(customConversation.getLastestTime()/1000);
            } else {
                conversationModel.setMessageTime(System.currentTimeMillis() / 1000);
            }
            conversationModel.setUnReadCount(customConversation.getUnreadCount());
            conversationModel.setConversationType(YWConversationType.Custom);
            conversationModel.setExtraData(customConversation.getExtraData());
            if ("sysTribe".equals(conversationId)) {
                if (YWAPI.getYWSDKGlobalConfig().enableTribeSystemConversation()) {
                    mTempConversation = new YWSystemConversation(mWxAccount, mConversationListModel, conversationModel, mContext);
                }
            } else {
                mTempConversation = new CustomConversation(mWxAccount, mConversationListModel, conversationModel, mContext);
            }
            if(mTempConversation!=null)
            mTempConversation.setTemp(false);
            result = mTempConversation;
        } else {
            ConversationModel conversationModel = ((CustomConversation) convInfo).getConversationModel();
            if (!TextUtils.isEmpty(customConversation.getContent())) {
                conversationModel.setContent(customConversation.getContent());
            }
            if(customConversation.getLastestTime() > 0){
                conversationModel.setMessageTime(customConversation.getLastestTime()/1000);
            }
            if (customConversation.getUnreadCount() >= 0) {
                conversationModel.setUnReadCount(customConversation.getUnreadCount());
            }
            conversationModel.setConversationSubType(customConversation.getSubType());
            conversationModel.setExtraData1(customConversation.getExtraData1());
            conversationModel.setExtraData2(customConversation.getExtraData2());
            conversationModel.setExtraData(customConversation.getExtraData());
            result = (CustomConversation) convInfo;
        }
        return result;
    }

    @Override
    public void getLatestConversationMessages(final IWxCallback callback) {
        if(callback != null){
            callback.onProgress(0);
        }
        long time = SystemClock.elapsedRealtime();
        loadRecentConversationMessages(0, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String info) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(int result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
        mTotalConversationUnreadChangeListeners.add(listener);
    }

    @Override
    public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
        mTotalConversationUnreadChangeListeners.remove(listener);
    }

    @Override
    public Set<IYWConversationUnreadChangeListener> getTotalConversationUnreadChangeListeners() {
        return mTotalConversationUnreadChangeListeners;
    }

    @Override
    public void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener) {
        if(listener != null) {
            mMessageLifeCycleListener = new WeakReference<IYWMessageLifeCycleListener>(listener);
        }
    }

    @Override
    public IYWMessageLifeCycleListener getMessageLifeCycleListener() {
        return null != mMessageLifeCycleListener ? mMessageLifeCycleListener.get() : null;
    }

    @Override
    public void setSendMessageToContactInBlackListListener(IYWSendMessageToContactInBlackListListener listener) {
        this.mSendMessageToContactInBlackListListener = listener;
    }

    @Override
    public IYWSendMessageToContactInBlackListListener getSendMessageToContactInBlackListListener() {
        return mSendMessageToContactInBlackListListener;
    }

    @Override
    public void addMiscMsgListener(IYWMiscMsgListener listener) {
        mMiscMsgListener.add(listener);
    }

    @Override
    public void removeMiscMsgListener(IYWMiscMsgListener listener) {
        mMiscMsgListener.remove(listener);
    }

    @Override
    public IXTribeConversationManager getIXTribeConversationMgr() {
        return mIXTribeConversationMgr;
    }

    @Override
    public void addBatchCloudMessageListener(IBatchCloudMessageListener listener) {
        mBatchCloudMessageListeners.add(listener);
    }

    @Override
    public void removeBatchCloudMessageListener(IBatchCloudMessageListener listener) {
        mBatchCloudMessageListeners.remove(listener);
    }

    @Override
    public boolean updateCustomViewConversation(YWCustomConversationUpdateModel customViewConversation) {
        Conversation customViewConversationDB = getCustomViewConversation(customViewConversation);
        mConversationListModel.updateConversation(customViewConversationDB);
        return true;
    }

    private Conversation getCustomViewConversation(YWCustomConversationUpdateModel customViewConversation) {
        Conversation result = null;
        String conversationId = "custom_view_conversation" + customViewConversation.getIdentity();
        YWConversation convInfo = getConversation(conversationId);
        if (!(convInfo instanceof CustomViewConversation)) {
            ConversationModel conversationModel = new ConversationModel(conversationId, mWxAccount);
            conversationModel.setContent(customViewConversation.getContent());
            if (customViewConversation.getLastestTime() > 0) {
                conversationModel.setMessageTime(customViewConversation.getLastestTime() / 1000);
            } else {
                conversationModel.setMessageTime(System.currentTimeMillis() / 1000);
            }
            conversationModel.setUnReadCount(customViewConversation.getUnreadCount());
            conversationModel.setConversationType(YWConversationType.CustomViewConversation);
            conversationModel.setExtraData(customViewConversation.getExtraData());
            mTempConversation = new CustomViewConversation(mWxAccount, mConversationListModel, conversationModel, mContext);
            mTempConversation.setTemp(false);
            result = mTempConversation;
        } else {
            ConversationModel conversationModel = ((CustomViewConversation) convInfo).getConversationModel();
            if (!TextUtils.isEmpty(customViewConversation.getContent())) {
                conversationModel.setContent(customViewConversation.getContent());
            }
            if (customViewConversation.getLastestTime() > 0) {
                conversationModel.setMessageTime(customViewConversation.getLastestTime() / 1000);
            }
            if (customViewConversation.getUnreadCount() >= 0) {
                conversationModel.setUnReadCount(customViewConversation.getUnreadCount());
            }
            conversationModel.setConversationSubType(customViewConversation.getSubType());
            conversationModel.setExtraData1(customViewConversation.getExtraData1());
            conversationModel.setExtraData2(customViewConversation.getExtraData2());
            conversationModel.setExtraData(customViewConversation.getExtraData());
            result = (CustomViewConversation) convInfo;
        }
        return result;
    }

    @Override
    public void onContactOperate(byte code, String senderId, String senderName, String senderSummary, boolean isDingDong) {
        if (isDoubleWay()) {
            switch (code) {
                case 1:
                    insertRequestAddFriendSystemMessage(senderName, senderId, senderSummary, isDingDong);
                    break;
                default:
                    break;
            }
        } else if (isOneWay() && !TextUtils.isEmpty(senderId)){
            IWxContact sender = mContactManager.getContact(senderId);
            if (sender != null && sender.isBlocked()) {
                return;
            }
            if(TextUtils.isEmpty(senderName) && sender != null) {
                senderName = sender.getShowName();
            }
            if(senderSummary == null) {
                senderSummary = "";
            }
            switch (code) {
                case 1:
                    insertRequestAddFriendSystemMessage(senderName, senderId, senderSummary, isDingDong);
                    break;
                case 2:
                    notifyContactMsg(senderId, senderName + mContext.getString(R.string.aliyw_contact_accept_your_friend_request), isDingDong);
                    break;
                case 4:
                    notifyContactMsg(senderId, senderName + mContext.getString(R.string.aliyw_contact_add_you_as_friend), isDingDong);
                default:
                    break;
            }
        }
    }

    private void notifyContactMsg(String senderId, final String content, final boolean isDingDong){
        final Message msg = new Message();
        msg.setMsgId(WXUtil.getUUID());
        msg.setSubType(-1);
        msg.setTime(mWxContext.getServerTime()/1000);
        msg.setAuthorId(senderId);
        msg.setConversationId(senderId);

        msg.setContent(content);
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<IMsg> msgs = new ArrayList<IMsg>();
                msgs.add(msg);
                P2PConversation conv = createP2PConversation(senderId, false);
                conv.onPushMessage(msgs, 0, -1, isDingDong);
                conv.updateConversation(msgs.size(), isDingDong, getTotalUnreadMsgCount(), conv.getConversationModel().getUnreadCount());
                mConversationListModel.updateConversation(conv);
            }
        });
    }

    private void insertRequestAddFriendSystemMessage(final String senderName, final String senderId, final String senderSummary, final boolean isDingDong) {
        if (YWAPI.getAppId() == 2) {
            return;
        }
        final SystemMessage requestMsg = new SystemMessage();
        requestMsg.setMsgId(WXUtil.getUUID());
        requestMsg.setAuthorId(senderId);
        requestMsg.setConversationId("sysfrdreq");
        requestMsg.setAuthorName(senderId);
        requestMsg.setSubType(0);
        requestMsg.setContent(senderSummary);
        requestMsg.getMessageBody().setContent(senderSummary);
        requestMsg.setTime(mWxContext.getServerTime()/1000);

        handler.post(new Runnable() {
            @Override
            public void run() {
                Conversation conv = (Conversation) getConversation("sysfrdreq");
                if(conv == null){
                    YWCustomConversationUpdateModel updateModel = new YWCustomConversationUpdateModel();
                    updateModel.setIdentity("sysfrdreq");
                    updateModel.setContent(null);
                    updateModel.setLastestTime(System.currentTimeMillis());
                    conv = getCustomConversation(updateModel);
                    updateCustomConversation(updateModel);
                }
                if (conv != null) {
                    int totalUnReadCount = getTotalUnreadMsgCount();
                    List<SystemMessage> msgs = new ArrayList<SystemMessage>();
                    msgs.add(requestMsg);
                    boolean pushResult = conv.onPushContactSysMessage(msgs);
                    ConversationModel conversationModel = conv.getConversationModel();
                    String content = requestMsg.getContent();
                    String authorName = YWDnickUtil.getDnickIfCan(mWxAccount.getLid(), requestMsg.getAuthorId());
                    if (TextUtils.isEmpty(content)) {
                        content = authorName + mContext.getString(R.string.aliyw_contact_ask_to_add_yout_as_friend);
                    } else {
                        content = authorName + mContext.getString(R.string.aliyw_contact_ask_to_add_yout_as_friend) + ":" + content;
                    }
                    conversationModel.setContent(content);
                    if(pushResult) {
                        conversationModel.setUnReadCount(conversationModel.getUnreadCount() + msgs.size());
                    }
                    conv.updateContactSysConversation(msgs.size(), isDingDong, totalUnReadCount, conversationModel.getUnreadCount(), requestMsg);

                    //更新到会话列表
                    mConversationListModel.updateConversation(conv);
                }
            }
        });
    }

    @Override
    public void onRecommendFriend(List<FriendRecommendItem> items, boolean isDingDong) {

    }

    @Override
    public void onGroupInfoChanged(int appkeyId, List<UserChggroup> list, long sequence) {

    }

    private boolean isDoubleWay() {
        return !AccountUtils.isAliGroupAccount(AccountInfoTools.getPrefix(YWChannel.getAppKey()));
    }

    private boolean isOneWay(){
        return AccountUtils.isAliGroupAccount(AccountInfoTools.getPrefix(YWChannel.getAppKey()));
    }

    @Override
    public void mergeConversations(List<ConversationModel> list) {
        mConversationListModel.mergeConversations(list);
    }

    public ConversationListModel getConversationListModel() {
        return mConversationListModel;
    }

    public Set<IYWPushListener> getConversationListeners() {
        return mConversationListeners;
    }

    public Set<IYWTribePushListener> getTribePushListeners() {
        return mTribePushListeners;
    }

    private int maxAutoSyncCount = 60;

    private void autoSyncConversationFromServer() {
        getRecentConversations(maxAutoSyncCount, IMUtilConfig.sEnableAutoSyncLatestConversation, false, new IWxCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Object... result) {
                WxLog.d(TAG, "autoSyncConversationFromServer success");
                CloudSynInfo.setSyncedConversation(mWxAccount.getLid());
                doOfflineMsgRequest();
            }

            @Override
            public void onError(int code, String info) {
                doOfflineMsgRequest();
            }

        });
    }

    private void doOfflineMsgRequest() {
        final IMsgReadedHandlerItf handlerItf = getMsgReadedHandlerItf();
        if (handlerItf != null){
            new IMSyncRunInMainThread().syncRun(new Runnable() {
                @Override
                public void run() {
                    handlerItf.dispatchOfflineTribeMsg();
                }
            });

        }
        OfflineMsgMgr.reqOfflineMsg(mWxContext);
    }

    public long getConversationVersion(){
        if(mConversationVersion==0) {
            mConversationVersion = IMPrefsTools.getLongPrefs(YWChannel.getApplication(), VERSION_PREFIX+mWxAccount.getLid());
        }
        return mConversationVersion;
    }

    private long mConversationVersion;
    public void setConversationVersion(long conversationVersion) {
        if(mConversationVersion!=conversationVersion){
            mConversationVersion = conversationVersion;
            IMPrefsTools.setLongPrefs(YWChannel.getApplication(), VERSION_PREFIX+mWxAccount.getLid(),
                    mConversationVersion);
        }
    }

    private IXTribeManager getTribeManager() {
        if (mWxAccount == null) {
            WxLog.e(TAG, "getConversationManager wangXinAccount is null");
            return null;
        }
        return mWxAccount.getTribeManager();
    }

    @Override
    public YWConversationCreater getConversationCreater() {
        return new YWConversationCreater() {
            @Override
            public YWConversation createConversationIfNotExist(String userId) {
                return getConversationByUserId(userId);
            }

            @Override
            public YWConversation createTribeConversation(long tribeId) {
                return mIXTribeConversationMgr == null ? null
                        : mIXTribeConversationMgr.createTribeConversation(ConversationConstPrefix.TRIBE_CHATTING_ID + tribeId);
            }

            @Override
            public YWConversation createConversationIfNotExist(IYWContact contact) {
                return getConversationByUserId(contact.getUserId(), contact.getAppKey());
            }

            @Override
            public YWConversation createCustomConversation(String conversationId, YWConversationType type) {
                return createTempConversation(conversationId, type.getValue());
            }

            @Override
            public YWConversation createAMPChildTribeConversation(String conversationId) {
                return createTempConversation(conversationId, YWConversationType.AMPTribe.getValue());
            }
        };
    }

    @Override
    public YWConversation getConversationByConversationId(String conversationId) {
        return getConversation(conversationId);
    }

    @Override
    public int getAllUnreadCount() {
        return getTotalUnreadMsgCount();
    }

    @Override
    public void markReaded(YWConversation conversation) {
        markAllRead(conversation);
    }

    @Override
    public void forwardMsgToContact(IYWContact contact, YWMessage message, IWxCallback callback) {
        getConversationByUserId(contact.getUserId(), contact.getAppKey()).getMessageSender().sendMessage(message, 120, callback);
    }

    @Override
    public YWConversation getConversation(long tribeId) {
        return getConversation(ConversationConstPrefix.TRIBE_CHATTING_ID + tribeId);
    }

    @Override
    public YWConversation getConversationById(String conversationId) {
        return getConversation(conversationId);
    }

    @Override
    public YWConversation getConversationByUserId(String userId) {
        return getConversationByUserId(userId, YWChannel.getAppKey());
    }

    @Override
    public YWConversation getConversationByUserId(String userId, String appKey) {
        String longUserId = AccountInfoTools.getLongUserId(appKey, userId);
        YWConversation conversation = getConversation(longUserId);
        return conversation != null ? conversation : createP2PConversation(longUserId, true);
    }

    @Override
    public void addConversationListener(IYWConversationListener listener) {
        addListener(listener);
    }

    @Override
    public void removeConversationListener(IYWConversationListener listener) {
        removeListener(listener);
    }

    @Override
    public void setTopConversation(YWConversation conversation) {
        setTop(conversation, true, null);
    }

    @Override
    public void updateConversationPositionInCvsList(YWConversation conversation) {
        if (conversation instanceof Conversation) {
            ((Conversation) conversation).setTemp(false);
            mConversationListModel.updateConversationPosition((Conversation) conversation);
        }
    }

    @Override
    public YWConversation getTribeConversation(long tribeId) {
        return getConversation(tribeId);
    }
}
