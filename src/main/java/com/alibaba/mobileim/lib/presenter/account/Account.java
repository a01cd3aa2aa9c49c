/*
 * Manages one user's instant-messaging login session on top of an EgoAccount. The session object
 * registers itself as a login callback on its own MessageDispatcher, starts socket login and
 * logout, and races each attempt against a main-thread timeout task. Pending IWxCallbacks and
 * weakly held connection listeners are notified on the main thread. Managers are created in
 * initManager and their caches filled in initManagerData. setYWAccount and initManager must run
 * before login, because login needs the dispatcher and initManager reads the YWAccount's contact
 * manager; setUserContext must also precede the first successful login.
 */
package com.alibaba.mobileim.lib.presenter.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.assisttool.AssistToolProxy;
import com.alibaba.mobileim.callback.ThreadPoolSwitchCallBack;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.EgoAccountHolder;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.MessageDispatcher;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.mobileim.channel.constant.WXType.WXInitState;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.constant.WXType.WXOnlineState;
import com.alibaba.mobileim.channel.constant.WXType.WXPwdType;
import com.alibaba.mobileim.channel.event.IAmpMessageCallback;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IMessgaeReadedCallback;
import com.alibaba.mobileim.channel.event.IP2PMessageCallback;
import com.alibaba.mobileim.channel.event.IPluginCallback;
import com.alibaba.mobileim.channel.event.IPublicMessageCallback;
import com.alibaba.mobileim.channel.event.ITradeInfoCallback;
import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigFetcher;
import com.alibaba.mobileim.config.ConfigUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.gingko.presenter.associatinginput.AssociatingInputManager;
import com.alibaba.mobileim.gingko.presenter.associatinginput.IAssociatingInputManager;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.SelfHelpMenuManager;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.lib.model.upload.im.IMUploaderService;
import com.alibaba.mobileim.lib.presenter.aop.AdviceBinder;
import com.alibaba.mobileim.lib.presenter.aop.IAccountAdvice;
import com.alibaba.mobileim.lib.presenter.cloud.CloudManagerFactory;
import com.alibaba.mobileim.lib.presenter.cloud.ICloudMessageManager;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationManager;
import com.alibaba.mobileim.lib.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.lib.presenter.message.IMsgReadedHandlerItf;
import com.alibaba.mobileim.lib.presenter.message.MessageList;
import com.alibaba.mobileim.lib.presenter.message.MsgReadedHandlerMgr;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginCode;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.mobileim.utils.TrafficDumpUtil;
import com.alibaba.mobileim.utils.YWDnickUtil;
import com.alibaba.mobileim.xplugin.ampsdk.AmpSdkPluginCoreFactoryMgr;
import com.alibaba.mobileim.xplugin.ampsdk.interfacex.IXAmpSdkBridge;
import com.alibaba.mobileim.xplugin.ampsdk.interfacex.IXAmpSdkPluginCoreFactory;
import com.alibaba.mobileim.xplugin.fulllink.login.LoginFullLinkUtil;
import com.alibaba.mobileim.xplugin.tcms.TcmsOperWrapper;
import com.alibaba.mobileim.xplugin.tribe.TribePluginCoreFactoryMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribePluginCoreFactory;
import com.alibaba.openim.core.R;
import com.alibaba.util.IMUtilConfig;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.FirstTimeUtil;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.WXWeakHashSet;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Account implements ILoginCallback, IAccount {

    private static final String TAG = "Account";
    /**
     * Built-in gateway endpoints; onServerAddressNotify ignores any address equal to one of these,
     * so only other addresses are remembered for the next connection.
     */
    private static final String[] DEFAULTADDRESS_LIST = new String[] { "chat-gateway.example:443", "chat-gateway.example:80" };
    private AssociatingInputManager associatingInputManager;
    private boolean isALiEmployee;
    /**
     * Server-clock milliseconds of the last successful login or reconnect; stays 0 until the first
     * success.
     */
    private long lastLoginTime;

    /***
     * 获取最后登录成功的时间戳
     */
    public long getLastLoginTimeInMillis() {
        return lastLoginTime;
    }

    /**
     * Uses the server clock from the EgoAccount, not the device clock, so the value lines up with
     * other server timestamps.
     */
    private void updateLastLoginTime() {
        lastLoginTime = getServerTime();
    }

    public void setIsALiEmployee(boolean aliEmployee) {
        isALiEmployee = aliEmployee;
    }

    public boolean isALiEmployee() {
        return isALiEmployee;
    }

    /**
     * Created lazily by initAmpSdk, and only when the channel app id is 1; it stays null when no
     * plugin factory is registered.
     */
    private IXAmpSdkBridge mAmpSdkBridge;

    /**
     * 24 hours in milliseconds (24 × 3600 × 1000). It is the lifetime of a remembered gateway
     * address and the minimum gap between shopping-guide syncs.
     */
    public static final long SERVER_DAY = 86400000;

    private Handler handler;// 主线程的handler，处理CallBack用
    private String mPrefix;
    private String mUserName;
    /**
     * Holds login state, init state, login parameters, token and ID. The constructor guarantees it
     * is non-null.
     */
    private EgoAccount mWxContext;
    private ContactManager mContactManager;
    private ConversationManager mConversationManager;
    private ICloudMessageManager mCloudMessageManager;
    private MessageDispatcher mMsgDispatcher;

    private InternalConfig mInternalConfig;

    /**
     * The prefix decides how the ID is seeded. For prefixes that are not Ali group accounts, the
     * account name is copied into the ID so getLid works before login; otherwise the ID is only
     * filled in by onLoginSuccess.
     */
    public Account(EgoAccount wxConetxt, String prefix) {
        handler = new Handler(Looper.getMainLooper());
        if (wxConetxt == null) {
            throw new WXRuntimeException("WXContext object is null in MySelf.");
        }
        mWxContext = wxConetxt;
        mPrefix = prefix;
        if (!AccountUtils.isAliGroupAccount(mPrefix)) {
            mWxContext.setID(mWxContext.getAccount());
        }
    }

    private YWAccount mYwAccount;

    public void setYWAccount(YWAccount account) {
        mYwAccount = account;
    }
    
    public YWAccount getYwAccount() {
    	return mYwAccount;
    }

    @Override
    public void onServerAddressNotify(String serverAddress) {
        if (!TextUtils.isEmpty(serverAddress)) {
            boolean isDefault = true;
            for (String defaultAddress : DEFAULTADDRESS_LIST) {
                if (defaultAddress.equals(serverAddress)) {
                    isDefault = false;
                    break;
                }
            }
            if (isDefault) {   //非默认连接点，才重置上次登陆点
                String tmpAddress = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "login_success_address");
                if(!serverAddress.equals(tmpAddress)){
                    IMPrefsTools.setStringPrefs(IMChannel.getApplication(), "login_success_address", serverAddress);
                    IMPrefsTools.setLongPrefs(IMChannel.getApplication(), "login_success_address_set_time", System.currentTimeMillis());
                }                
            }

        }
    }

    private IXTribeManager mIXTribeManager;

    /**
     * Lazy creation with double-checked locking on this object. It returns null while no tribe
     * plugin factory is registered and tries again on the next call. initManager only wires tribe
     * message callbacks if this has already produced a manager.
     */
    public IXTribeManager getIXTribeManager() {
        if (mIXTribeManager != null) {
            return mIXTribeManager;
        }
        synchronized (this) {
            if (mIXTribeManager != null) {
                return mIXTribeManager;
            }
            IXTribePluginCoreFactory factory = TribePluginCoreFactoryMgr.getInstance().getPluginFactory();
            if (factory != null) {
                mIXTribeManager = factory.createTribeManager();
            }
        }
        return mIXTribeManager;
    }

    /**
     * Set by loginOut. onLogout fires it once on the main thread and then clears it.
     */
    private IWxCallback mLoginOutCallback;

    @Override
    public void onFail(final int code) {
        LoginFullLinkUtil.accountLoginFailed(getLid(), getServerTime(), String.valueOf(code));
        WxLog.d(TAG, "onFail" + code);
        LogHelper.d("im@login", "[Login-onFail]onFail" + code);
        // This block only writes diagnostic logs; it changes no state.
        if(mWxContext != null && mWxContext.getLoginParam() != null && mWxContext.getLoginParam().getPwdType() != null){
            if(SysUtil.isNetworkAvailable()){
                LogHelper.i("im@login", "[Login-onFail]登录失败，当前网络不可用，请确认当前网络连接正常！");
                LogHelper.d("im@login", "[Login-onFail]network error-"+SysUtil.getDataNetworkType(1));
            }else{
                LogHelper.i("im@login", "[Login-onFail]登录失败，当前无网络信号！");
                LogHelper.d("im@login", "[Login-onFail]no network");
            }
        }
        
        if (code == -2 || !isTimeOut()) {
            // The account is saved only once it has an ID.
            if (!TextUtils.isEmpty(mWxContext.getID())) {
                AccountInfoTools.saveAccount(this);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Callbacks are notified from a snapshot while the lock is held. The lock is
                    // reentrant, so a callback may add or remove entries on this thread without
                    // breaking the iteration. removeAll drops only the callbacks that were
                    // notified; any added during notification stay queued for the next result.
                    synchronized (syncLoginResults) {
                        if (Account.this.mLoginResults.size() > 0) {
                            Set<IWxCallback> tmpSet = new HashSet<IWxCallback>(Account.this.mLoginResults);
                            for (IWxCallback notify : tmpSet) {
                                notify.onError(code, YWLoginCode.getErrorDescription(code));
                            }
                            Account.this.mLoginResults.removeAll(tmpSet);
                            tmpSet.clear();
                        }
                    }
                    for (IYWConnectionListener listener : (Iterable<IYWConnectionListener>) mLoginStateListener) {
                        if (listener != null) {
                            // These listed codes get their text from the WXConstant description
                            // table. Every other code gets the generic retry-later string.
                            if (code == 34 || code == 1 || code == 3 || code == -2 || code == 2 || code == 78) {
                                listener.onDisconnect(code, WXConstant.LOGONTYPE.getErrorDescription(code));
                            } else {
                                listener.onDisconnect(code,
                                        SysUtil.getApplication().getString(R.string.login_fail_retry_later));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Settles the race with timeoutTask under the same lock. Either the timeout has already fired
     * and this returns true, or this marks the login as decided and removes the queued timeout so
     * it can never fire for this attempt.
     */
    private boolean isTimeOut() {
        boolean result = false;
        synchronized (loginTimeoutLock) {
            WxLog.d(TAG, "isTimeOut = " + isTimeOut + ", isLogin = " + isLogin);
            if (isTimeOut) {
                result = true;
            } else {
                isLogin = true;
                handler.removeCallbacks(timeoutTask);
            }
        }
        return result;
    }
    
    /**
     * Three identity values count as a seller. The value comes either from preferences in
     * setUserContext or from the fetched profile in asyncGetAccountProfile.
     */
    private boolean isSeller(int userIdentity) {
        return userIdentity == 2 || userIdentity == 22 || userIdentity == 21;
    }

    /**
     * Callbacks waiting for the current login result, guarded by syncLoginResults. Each batch is
     * emptied after being notified.
     */
    private Set<IWxCallback> mLoginResults = new HashSet<IWxCallback>();
    private final Object syncLoginResults = new Object();
    /**
     * Weak set, so it does not keep listeners alive. It is changed and iterated only inside
     * runnables posted to the main-thread handler, which is why it is not locked.
     */
    private WXWeakHashSet mLoginStateListener = new WXWeakHashSet();
    private final Object loginTimeoutLock = new Object();
    /**
     * Limits the profile fetch in asyncGetAccountProfile to the first successful login of this
     * object.
     */
    private boolean mIsFirstLogin = true;
    /**
     * Set from elapsedRealtime in login and used only to log how long login took.
     */
    private long loginStartTime; // 单位ms

    @Override
    public void onLoginSuccess(String userId, final String nickName) {
        LoginFullLinkUtil.accountLoginSuccess(userId, getServerTime());
        updateLastLoginTime();
        LogHelper.i("im@login", "[Login-onLoginSuccess]" + userId + " 登录成功！");
        WxLog.d(TAG, "onLoginSuccess>>>cost time:" + (SystemClock.elapsedRealtime() - loginStartTime));
        if (mWxContext.getOnlineState() == WXOnlineState.offline) {
            mWxContext.setOnlineState(WXOnlineState.online);
        }
        SysUtil.setShouldKeepForeground(false);

        if (!isTimeOut()) {
            initManagerData();
            WXInitState state = mWxContext.getInitState();
            mWxContext.getLoginParam().setToken(mWxContext.getToken());
            // Locks and wakes the previous init-state constant, so threads waiting on that value's
            // monitor resume once the state becomes success.
            synchronized (state) {
                mWxContext.setInitState(WXInitState.success);
                state.notifyAll();
            }
            // From here on, getLid returns the user ID confirmed by the server.
            mWxContext.setID(userId);
            IMUploaderService.init();
            YWAPI.addLoginAccount(getLid());
            //设置用户登录状态成功
            IMAutoLoginInfoStoreUtil.setHasLogined();
            // Pending login callbacks get onSuccess on the main thread and the set is then
            // emptied.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (syncLoginResults) {
                        if (Account.this.mLoginResults.size() > 0) {
                            for (Iterator<IWxCallback> it = Account.this.mLoginResults.iterator(); it.hasNext();) {
                                IWxCallback cb = it.next();
                                cb.onSuccess();
                            }
                            Account.this.mLoginResults.clear();
                        } else {
                            WxLog.d(TAG, "onLoginSuccess, notify == null");
                        }
                    }
                }
            });
            WxLog.d(TAG, "onLoginSuccess>>>after notify cost time:" + (SystemClock.elapsedRealtime() - loginStartTime));
            FirstTimeUtil.clear();// 只要登录成功了，就清空此标志

            // 把登录信息写入文件，供自动登录用
            if (YWAPI.getYWSDKGlobalConfig().enableAutoLogin()) {
                IMAutoLoginInfoStoreUtil.setLoginUserId(AccountUtils.getShortUserID(userId));
                //重新写入token信息
                IMAutoLoginInfoStoreUtil.setLoginToken(mWxContext.getToken());
                IMAutoLoginInfoStoreUtil.setLoginToken(userId, mWxContext.getToken());
                IMAutoLoginInfoStoreUtil.setAppkey(mYwAccount.getAppKey());
                IMAutoLoginInfoStoreUtil.setPwdType(mWxContext.getLoginParam().getPwdType().getValue());
                if(AccountUtils.isAliGroupAccount(userId)){
                    IMAutoLoginInfoStoreUtil.setAccounntType(IMAutoLoginInfoStoreUtil.ACCOUNT_TYPE_TAOBAO);
                }else{
                    IMAutoLoginInfoStoreUtil.setAccounntType(IMAutoLoginInfoStoreUtil.ACCOUNT_TYPE_OPENIM);
                }
                IMAutoLoginInfoStoreUtil.setAppId(IMChannel.getAppId());
            }

            // 需要存一下状态
            IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), "hasLoginOut", false);
            // 需要存一下
            IMPrefsTools.setStringPrefs(IMChannel.getApplication(), "account", mWxContext.getAccount());
            // 增加子帐号登录和登录退出记录debug
            if (SysUtil.isDebug()) {
                WxLog.e("@et", "loginAccount :" + mWxContext.getAccount());
            }
            // 启动本地定时器
            if (mWxContext.getLoginParam().getTCPChannelType() != 1) {
                AlarmReceiver.startAwake(IMChannel.getApplication());
            }

            // 异步取我的头像昵称
            mUserName = getLoginUserShowName(YWDnickUtil.getDnickIfCan(mWxContext.getAccount(), userId));
            asyncGetAccountProfile(userId);
            AccountInfoTools.saveAccount(this);

            // Personal settings are fetched only outside special app builds, as are the common
            // settings below.
            if (!IMUtilConfig.isSpecialApp()) {
                YWIMPersonalSettings.getInstance(mYwAccount.getLongLoginUserId()).getAllSettings(mYwAccount,
                        10, null);
            }

            if (!IMUtilConfig.isSpecialApp()) {
                YWIMPersonalSettings.getInstance(mYwAccount.getLongLoginUserId()).getCommonSettings(mYwAccount,
                        10, null);
            }
            // 登陆成功之后同步最近联系人
            if (!IMUtilConfig.isSpecialApp()) {
                if (IYWContactService.isBlackListEnable()) {
                    mYwAccount.getContactManager().syncBlackContacts(null);
                }
                // After the contacts sync succeeds, cross-app profiles are requested for at most
                // the first 100 cached contacts. For example, 250 cached contacts yield indexes 0
                // to 99, and 30 contacts yield all 30. Sync errors are ignored.
                mContactManager.syncContacts(1, new IWxCallback() {

                    @Override
                    public void onSuccess(Object... result) {
                        if (mYwAccount != null && mYwAccount.getContactManager() != null) {
                            List<IYWDBContact> tmpContactinfoList = mYwAccount.getContactManager()
                                    .getContactsFromCache();
                            ArrayList<IYWContact> contactList = new ArrayList<IYWContact>();
                            int size = Math.min(tmpContactinfoList.size(), 100);
                            for (int i = 0; i < size; i++) {
                                contactList.add(tmpContactinfoList.get(i));
                            }
                            mYwAccount.getContactManager().getCrossContactProfileInfos(contactList);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int errCode, String description) {
                    }
                });
            }
            TcmsOperWrapper.addExtraInfo("userid:" + userId + ";nick:" + nickName);
            TcmsOperWrapper.afterLoginSuccess();
            // Adds the listener that sets the account offline when the network disappears;
            // loginOut removes it.
            mNetWorkState = YWChannel.getInstance().getNetWorkState();
            if (mNetWorkState != null) {
                mNetWorkState.addNetWorkChangeListener(mNetWorkStateChangeListener);
            }

            // Only logs when no peer-to-peer push listener is registered; login goes on
            // regardless.
            if (mConversationManager.getP2PPushListener().size() == 0) {// 点对点消息有空通知报警
                WxLog.e(TAG, new RuntimeException("ConversationManager, mP2PPushListeners.size() = 0").toString());
            }

            // The receiver object is built once and reused. The registration flag is cleared by
            // onLogout, so the next success registers it again. A failed registration leaves the
            // flag false, so the next success retries.
            if (mNetworkChangeListener == null) {
                mNetworkChangeListener = new DataNetworkChangeListener();
            }
            if (!hasRegNetChangedListener) {
                try {
                    IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                    filter.addAction("com.alibaba.mobileim.TCMSNETWORKACTION");
                    SysUtil.sApp.registerReceiver(mNetworkChangeListener, filter);
                    hasRegNetChangedListener = true;
                } catch (Throwable e) {
                    WxLog.e(TAG, "account registerNetworkChangeReceiver meet exception!");
                }
            }
            // AMP message sync is started only for app id 1, on every successful login and also in
            // onReLoginSuccess.
            if (IMChannel.getAppId() == 1) {
                initAmpSdk();
                if (mAmpSdkBridge != null) {
                    mAmpSdkBridge.doMessageSyncAfterLoginSuccess();
                }
            }
            registerAssistTool();
            // 添加全网监控开关接口
            ConfigFetcher.getInstance().getAllConfig(getWXContext());
            //帐号监控开关开启
            ConfigUtils.setMonitorSwitch(userId);
        }
    }

    /**
     * Registers the assist tool under the current login ID, so it must run after the ID was
     * replaced above.
     */
    private void registerAssistTool(){
        AssistToolProxy.getInstance().registerAssistTool(getLid(), mYwAccount);
    }
    
    /**
     * Reset by login(). The first onLogining after a login call is treated as the initial attempt,
     * and later ones as reconnects.
     */
    private boolean isFirstLogging = true;

    @Override
    public void onLogining() {
        // 这里主要统计登录或重连情况
        if (!isFirstLogging && isFirstRecordReLogin) {
            LoginFullLinkUtil.accountReConnecting(getLid(), getServerTime());
            isFirstRecordReLogin = false;
        }
        isFirstLogging = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IYWConnectionListener listener : (Iterable<IYWConnectionListener>) mLoginStateListener) {
                    if (listener != null) {
                        listener.onReConnecting();
                    }
                }
            }
        });
    }
    

    private boolean isFirstRecordReLogin = true;

    /**
     * Runs its body once per Account. It fetches the user's own contact and stores the user
     * identity in preferences keyed by long user ID, where setUserContext reads it on a later
     * start. If the contact manager is null it returns early, skipping the shopping-guide check,
     * and because the first-login flag is already cleared it never retries.
     */
    private void asyncGetAccountProfile(String userId) {
        if (mIsFirstLogin) {
            mIsFirstLogin = false;
            if (IMUtilConfig.sEnableGetMyselfProfile && !IMUtilConfig.isSpecialApp()) { // 如果没有开关，则不取
                WxLog.e(TAG, "start asyncGetAccountProfile");
                ContactManager contactManager = mContactManager;
                if (contactManager != null) {

                    contactManager.getContact(userId, new IWxCallback() {

                        @Override
                        public void onSuccess(Object... result) {
                            if (result!=null && result.length>=1 && result[0] instanceof Contact) {
                                Contact contact = (Contact) result[0];
                                WxLog.e(TAG, "asyncGetAccountProfile UserIdentity=" + contact.getUserIdentity());
                                IMPrefsTools.setIntPrefs(IMChannel.getApplication(), "user_identity_flag"
                                        + mUserContext.getLongUserId(), contact.getUserIdentity());
                                int userIdentityValue = contact.getUserIdentity();
                                mUserContext.setSeller(isSeller(userIdentityValue));

                                setIsALiEmployee(contact.getIsAliEmployee() == 1);
                                AccountIdentityMap.getInstance().put(userId, contact.getUserIdentity());
                            }
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onError(int errCode, String description) {
                            WxLog.e(TAG, "asyncGetAccountProfile error " + description);
                        }
                    });
                } else {
                    WxLog.i(TAG, "asyncGetAccountProfile contactManager is null");
                    return;
                }
            }

            // For app id 3, shopping guides are synced when the stored sync time is at least a day
            // behind server time. With no stored time the default 0 makes the gap huge, so the
            // first run always syncs.
            if (IMChannel.getAppId() == 3) {
                long time = IMPrefsTools.getLongPrefs(SysUtil.sApp, ContactManager.SYNC_SHOPPING_GUIDE_KEY, 0);
                if (getServerTime() - time >= SERVER_DAY) {
                    mContactManager.syncShoppingGuides();
                }
            }

        }
    }

    /**
     * Synchronized so a login success and a reconnect arriving together create only one bridge. If
     * no factory is registered the field stays null and the next call tries again. It needs the
     * dispatcher and conversation manager from initManager.
     */
    private synchronized void initAmpSdk() {
        if (mAmpSdkBridge == null) {
            mAmpSdkBridge = getAmpSdkBridge();
            // The bridge is hooked into the dispatcher only when it also implements
            // IAmpMessageCallback; its tribe message routing goes to the conversation manager's
            // tribe part.
            if (mAmpSdkBridge != null && mAmpSdkBridge instanceof IAmpMessageCallback) {
                mMsgDispatcher.addAmpMessageCallback((IAmpMessageCallback) mAmpSdkBridge);
                mAmpSdkBridge.addTribeMessageCallback(mConversationManager.getIXTribeConversationMgr());
            }
        }
    }

    /**
     * Looks up the kit's static profile helper by reflection, so this compiles and runs without
     * the kit module. Passing the class as receiver is harmless for a static method. Any
     * exception, including a missing class, is logged and the input nickname is returned
     * unchanged, as it also is when the profile has no show name.
     */
    private String getLoginUserShowName(String snick) {
        String showNick = snick;
        String appkey = mYwAccount.getAppKey();
        try {
            // IMKit没有参与编译的情况，获取不到showname
            Class<?> utilClazz = Class.forName("com.alibaba.mobileim.kit.common.IMUtility");
            if (utilClazz != null) {
                Method method = utilClazz.getMethod("getContactProfileInfo", String.class, String.class);
                if (method != null) {
                    IYWContact profileInfo = (IYWContact) method.invoke(utilClazz, showNick, appkey);
                    if (profileInfo != null && profileInfo.getShowName() != null) {
                        showNick = profileInfo.getShowName();
                    }
                }
            }
        } catch (Exception e) {
            WxLog.w(TAG, e.getMessage());
        }
        WxLog.d(TAG, "showName = " + showNick);
        return showNick;
    }

    private String mNewestVersion;
    private String mNewestUrl;

    @Override
    public void onVersionNotify(String version, String url) {
        this.mNewestVersion = version;
        this.mNewestUrl = url;

        IAccountAdvice advice = AdviceBinder.getAccountAdvice(AccountUtils.getShortSnick(mWxContext.getAccount()));
        if (advice != null) {
            advice.setNewestUrl(url);
            advice.setNewestVersion(version);
        }
    }

    @Override
    public void onForceDisconnect(byte bCode, String title, final String message) {
        WxLog.d(TAG, "onForceDisconnect");
        YWAPI.getMultiAccountIMKitMap().remove(mWxContext.getID());
        IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), "hasLoginOut", true);
        mWxContext.setInitState(WXInitState.idle);

        handler.post(new Runnable() {
            @Override
            public void run() {
                mYwAccount.logout(null);
                for (IYWConnectionListener listener : (Iterable<IYWConnectionListener>) mLoginStateListener) {
                    if (listener != null) {
                        listener.onDisconnect(-3, message);
                    }
                }
            }
        });
    }

    /*
     * 其它平台登录状态修改
     * @see com.alibaba.mobileim.channel.event.ILoginCallback#onOtherPlatformLoginStateChange
     */
    @Override
    public void onOtherPlatformLoginStateChange(int activeFlag, int activePlatform, int activeState) {
    }

    @Override
    public void onReLoginSuccess() {
        isFirstRecordReLogin = true;
        LoginFullLinkUtil.accountReConnectSuccess(getLid(), getServerTime());
        FirstTimeUtil.clear();
        updateLastLoginTime();
        if (IMChannel.getAppId() == 1) {
            initAmpSdk();
            if (mAmpSdkBridge != null) {
                mAmpSdkBridge.doMessageSyncAfterLoginSuccess();
            }
        }
        if (mWxContext.getOnlineState() == WXOnlineState.offline) {
            mWxContext.setOnlineState(WXOnlineState.online);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (syncLoginResults) {
                    for (Iterator<IWxCallback> it = Account.this.mLoginResults.iterator(); it.hasNext();) {
                        IWxCallback cb = it.next();
                        cb.onSuccess();
                    }
                    Account.this.mLoginResults.clear();
                }
                for (IYWConnectionListener listener : (Iterable<IYWConnectionListener>) mLoginStateListener) {
                    if (listener != null) {
                        listener.onReConnected();
                    }
                }
            }
        });
        TcmsOperWrapper.afterLoginSuccess();
        
        // 添加全网监控开关接口
        ConfigFetcher.getInstance().getAllConfig(getWXContext());
    }

    @Override
    public void onLogout() {
        WxLog.d(TAG, "onLogout");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoginOutCallback != null) {
                    mLoginOutCallback.onSuccess();
                }
                mLoginOutCallback = null;
                for (IYWConnectionListener listener : (Iterable<IYWConnectionListener>) mLoginStateListener) {
                    if (listener != null) {
                        listener.onDisconnect(0, SysUtil.getApplication().getString(R.string.normal_logout));
                    }
                }
            }
        });
        if (hasRegNetChangedListener) {
            try {
                SysUtil.sApp.unregisterReceiver(mNetworkChangeListener);
            } catch (Throwable e) {
                WxLog.e(TAG, "account unRegisterNetworkChangeReceiver meet exception!");
            }
            hasRegNetChangedListener = false;
        }
    }

    @Override
    public IIMConfig getInternalConfig() {
        return this.mInternalConfig;
    }

    /**
     * Runs on the main thread after the requested timeout. A login that has reached success is
     * only marked decided. An undecided attempt with the network available is logged out, reset to
     * idle and failed with -2. Without a network it does nothing and is not rescheduled, so the
     * attempt stays pending until a real result arrives.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            synchronized (loginTimeoutLock) {
                if (mWxContext.getLoginState() == WXLoginState.success) {
                    isLogin = true;
                    WxLog.d(TAG, "登录超时，但是登录成功，所以不应该自动调用logout");
                } else if (!isLogin) {
                    if (SysUtil.isNetworkAvailable()) {
                        WxLog.d(TAG, "登录超时，自动调用logout");
                        isTimeOut = true;
                        SocketChannel.getInstance().logout(mWxContext);
                        mWxContext.setInitState(WXInitState.idle);
                        onFail(-2);
                    } else {
                        WxLog.d(TAG, "登录超时，但是没有网络，所以不应该自动调用logout");
                    }
                }
            }
        }
    };

    /**
     * Together with loginTimeoutLock, these record whether the result or the timeout won the
     * current attempt. Both are reset when login starts a fresh attempt.
     */
    private volatile boolean isLogin;
    private volatile boolean isTimeOut;

    @Override
    public synchronized void login(final IWxCallback notify, long timeout) {
        LoginFullLinkUtil.accountLogin(getLid(), String.valueOf(hashCode()), getServerTime());
        isFirstLogging = true;
        loginStartTime = SystemClock.elapsedRealtime();
        WXLoginState loginState = getLoginState();
        WxLog.d(TAG, "mLoginState" + loginState + " this:" + getLid());
        if (loginState == WXLoginState.success) {
            if (notify != null) {
                notify.onSuccess();
            }
        } else {
            if (notify != null) {
                synchronized (syncLoginResults) {
                    mLoginResults.add(notify);
                }
            }
            if (loginState == WXLoginState.logining) {
                if (timeout > 0) {
                    handler.removeCallbacks(timeoutTask);
                    handler.postDelayed(timeoutTask, timeout);
                    WxLog.d(TAG, "postDelayed timeoutTask in login(notify, timeout)");
                }
            } else {
                isLogin = false;
                isTimeOut = false;
                // One device-level UUID is reused for every login. When none is stored, a random
                // UUID is lowercased and its hyphens removed, turning 36 characters into 32, and
                // it is persisted.
                String uuid = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "login_uuid");
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString().toLowerCase().replace("-", "");
                    IMPrefsTools.setStringPrefs(IMChannel.getApplication(), "login_uuid", uuid);
                }
                LogHelper.d("im@login", "[Login-login]set uuId " + uuid);
                mWxContext.getLoginParam().setUuid(uuid);

                // When a token is already held and the password type is not one of the three
                // token-based kinds checked here, the attempt switches to openimToken with that
                // token instead of the original credentials.
                if (mWxContext.getLoginParam().getPwdType() != WXPwdType.auth
                        && mWxContext.getLoginParam().getPwdType() != WXPwdType.token
						&& mWxContext.getLoginParam().getPwdType() != WXPwdType.QianNiuBToken
                        && !TextUtils.isEmpty(mWxContext.getToken())) {
                    mWxContext.getLoginParam().setPwdType(WXPwdType.openimToken);
                    mWxContext.getLoginParam().setToken(mWxContext.getToken());
                }

                final WXPwdType loginType = mWxContext.getLoginParam().getPwdType();
                // Token logins go through tokenLogin, which loads all manager caches
                // synchronously. It is moved to the thread pool when called on the main thread.
                if (loginType == WXPwdType.ssoToken || loginType == WXPwdType.token || loginType == WXPwdType.openimToken || loginType == WXPwdType.QianNiuBToken) {
                    if (IMUtil.isMainThread()) {
                        LogHelper.d("im@login", "[Login-login]loginType = "+loginType+" start tokenLogin");
                        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                            @Override
                            public void run() {
                                tokenLogin(loginType, notify, timeout);
                            }
                        });
                    } else {
                        tokenLogin(loginType, notify, timeout);
                    }
                } else {
                    // Other password types arm the timeout and connect directly; their manager
                    // data is loaded in onLoginSuccess.
                    if (timeout > 0) {
                        handler.removeCallbacks(timeoutTask);
                        handler.postDelayed(timeoutTask, timeout);
                        WxLog.d(TAG, "postDelayed timeoutTask in login(notify, timeout) not token");
                    }
                    SocketChannel.getInstance().login(mWxContext, mMsgDispatcher, getLastIps());
                }
            }
        }
    }

    /**
     * Loads manager data and marks the init state success before connecting, unlike the password
     * path. If the timeout already fired, it returns without connecting. Otherwise isTimeOut()
     * cancels the old task and marks the attempt decided, so isLogin is reset to false before the
     * timeout is re-armed. A timeout of 0 or less arms nothing.
     */
    private void tokenLogin(WXPwdType loginType, IWxCallback notify, long timeout) {
        initManagerData();
        WXInitState state = mWxContext.getInitState();
        synchronized (state) {
            mWxContext.setInitState(WXInitState.success);
            state.notifyAll();
        }
        if (timeout > 0) {
            if (isTimeOut()) {
                return;
            }
            isLogin = false;
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, timeout);
            WxLog.d(TAG, "postDelayed timeoutTask in tokenLogin(loginType, notify, timeout)");
        }
        SocketChannel.getInstance().login(mWxContext, mMsgDispatcher, getLastIps());
    }

    /**
     * Offers the remembered gateway address for 24 hours after it was stored. Stored 23 hours ago,
     * it is returned; stored 25 hours ago, the result is "". With no stored time the default is
     * now, so the difference is 0 and whatever address preference exists is returned.
     */
    private String getLastIps() {
        long now = System.currentTimeMillis();
        long setTimeStamp = IMPrefsTools.getLongPrefs(IMChannel.getApplication(), "login_success_address_set_time", now);
        return (now - setTimeStamp) < SERVER_DAY ? IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "login_success_address") : "";
    }

    @Override
    public void loginOut(IWxCallback notify) {
        this.mLoginOutCallback = notify;
        WxLog.d(TAG, "quit");
        handler.removeCallbacks(timeoutTask);
        SocketChannel.getInstance().logout(mWxContext);
        mWxContext.setInitState(WXInitState.idle);

        if (mNetWorkState != null) {
            mNetWorkState.removeNetWorkChangeListener(mNetWorkStateChangeListener);
        }
    }

    @Override
    public IConversationManager getConversationManager() {
        return mConversationManager;
    }

    @Override
    public IContactManager getContactManager() {
        return mContactManager;
    }

    @Override
    public ICloudMessageManager getCloudMessageManager() {
        return mCloudMessageManager;
    }

    @Override
    public EgoAccount getWXContext() {
        return mWxContext;
    }

    /**
     * The name set at login or via setUserName is used first, then the display nick, then a nick
     * derived from the login ID.
     */
    @Override
    public String getShowName() {
        if (!TextUtils.isEmpty(mUserName)) {
            return mUserName;
        } else {
            if (!TextUtils.isEmpty(mWxContext.getDisplayNick())) {
                return mWxContext.getDisplayNick();
            } else {
                return YWDnickUtil.getDnickIfCan(mWxContext.getID(), mWxContext.getID());
            }
        }
    }

    @Override
    public WXLoginState getLoginState() {
        return mWxContext.getLoginState();
    }

    @Override
    public WXOnlineState getOnLineState() {
        return mWxContext.getOnlineState();
    }

    @Override
    public void setOnLineState(WXOnlineState state) {
        mWxContext.setOnlineState(state);
    }

    @Override
    public String getSid() {
        // Short form of the login ID, so it changes when onLoginSuccess replaces the ID.
        return AccountUtils.getShortSnick(getLid());
    }

    @Override
    public String getLid() {
        return mWxContext.getID();
    }


    @Override
    public String getLoginAuthUrl() {
        return mWxContext.getAuthUrl();
    }

    @Override
    public WXInitState getInitState() {
        return mWxContext.getInitState();
    }

    /**
     * Needs initManager, which creates the read-receipt handler.
     */
    public void enableMsgReadtimeNotify(boolean enable) {
        mMsgReadedHandler.enableMsgReadtimeNotify(enable);
    }

    /**
     * Applies the account advice bound to the account's short nick. It copies the advice's online
     * state and PC-online notify setting, then registers each of its callback groups on the
     * dispatcher. It needs the dispatcher, so initManager calls it after building that.
     */
    public void doAccountAdvice() {
        IAccountAdvice advice = AdviceBinder.getAccountAdvice(AccountUtils.getShortSnick(mWxContext.getAccount()));
        WxLog.d(TAG, "account = " + mWxContext.getAccount() + ", accountAdvice = " + advice);
        if (advice != null) {
            advice.setEgoAccount(mWxContext);
            advice.setYWIMCore((YWIMCore) this.getYwAccount());
            mWxContext.setOnlineState(advice.getOnlineState());
            mWxContext.setNotifyMsgWhenPCWWOnline(advice.notifyMsgWhenPCWWOnline());
        } else {
            WxLog.d(TAG, "accountAdvice is null");
        }

        if (advice != null) {
            if (advice.getContactCallback() != null) {
                for (IContactCallback cb : advice.getContactCallback()) {
                    mMsgDispatcher.addContactCallback(cb);
                }
            }

            if (advice.getMessagereadedCallback() != null) {
                for (IMessgaeReadedCallback cb : advice.getMessagereadedCallback()) {
                    mMsgDispatcher.addMessageReadCallback(cb);
                }
            }
            if (advice.getP2PMessageCallback() != null) {
                for (IP2PMessageCallback cb : advice.getP2PMessageCallback()) {
                    mMsgDispatcher.addMessageCallback(cb);
                }
            }
            if (advice.getPluginCallback() != null) {
                for (IPluginCallback cb : advice.getPluginCallback()) {
                    mMsgDispatcher.addPluginCallback(cb);
                }
            }
            if (advice.getPublicMessageCallback() != null) {
                for (IPublicMessageCallback cb : advice.getPublicMessageCallback()) {
                    mMsgDispatcher.addPublicCallback(cb);
                }
            }
            if (advice.getTradeInfoCallback() != null) {
                for (ITradeInfoCallback cb : advice.getTradeInfoCallback()) {
                    mMsgDispatcher.addTradeInfoCallback(cb);
                }
            }
            if (advice.getTribeMessageCallback() != null) {
                for (ITribeMessageCallback cb : advice.getTribeMessageCallback()) {
                    mMsgDispatcher.addTribeMsgCallback(cb);
                }
            }
            if (advice.getLoginCallback() != null) {

                for (ILoginCallback cb : advice.getLoginCallback()) {
                    mMsgDispatcher.addLoginNotify(cb);
                }
            }
        }
        // For every app id other than 1, the traffic dump helper also receives login events.
        if (IMChannel.getAppId() != 1) {
            mMsgDispatcher.addLoginNotify(TrafficDumpUtil.getInstance());// 默认添加消息上报类
        }
    }

    /**
     * Init and load flags, each checked twice around its own lock so the managers are created once
     * and loaded once.
     */
    private volatile boolean mIsManagerInited = false;
    private volatile boolean mIsManagerLoaded = false;
    private final Object mMgrInitLock = new Object();
    private final Object mMgrLoadedLock = new Object();

    /**
     * A connectivity broadcast cancels any pending notice and reschedules it 5 seconds later. A
     * burst of changes within 5 seconds therefore yields a single network-changed notice. The TCMS
     * broadcast notifies at once, but only when its source extra equals this app's package name.
     */
    private class DataNetworkChangeListener extends BroadcastReceiver {
        private Runnable notifyRunnable = new Runnable() {

            @Override
            public void run() {
                InetIO.getInstance().notifyNetworkChangedWrapper(mWxContext.getAccount());

            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                    if (!TextUtils.isEmpty(mWxContext.getAccount())) {
                        handler.removeCallbacks(notifyRunnable);
                        handler.postDelayed(notifyRunnable, 5000);
                    }
                } else if ("com.alibaba.mobileim.TCMSNETWORKACTION".equals(action) && !TextUtils.isEmpty(mWxContext.getAccount())) {
                    if (context.getPackageName().equals(intent.getStringExtra("tcms_netstatus_from"))) {
                        InetIO.getInstance().notifyNetworkChangedWrapper(mWxContext.getAccount());
                    }
                }
            }
        }

    }

    private volatile boolean hasRegNetChangedListener;
    private BroadcastReceiver mNetworkChangeListener;

    /**
     * 消息读取确认回执发云端的开关
     */
    private boolean mEnableMsgReadedCloud = true;

    private MsgReadedHandlerMgr mMsgReadedHandler;

    /**
     * Only ever moves the account to offline; going back online happens in the login success
     * paths.
     */
    NetWorkState.INetWorkStateChangeListener mNetWorkStateChangeListener = new NetWorkState.INetWorkStateChangeListener() {

        @Override
        public void onNetWorkChange() {
            // 无网络时置为离线
            if (mNetWorkState.isNetWorkNull()) {
                setOnLineState(WXOnlineState.offline);
            }
        }
    };

    private NetWorkState mNetWorkState;

    /**
     * Creates the managers and wires them into a new dispatcher, with this object first among the
     * login listeners. It reads mYwAccount, so setYWAccount must come first. The userContext
     * argument is not read here. The init flag is set last, so a caller that sees it true finds
     * every manager built.
     */
    public void initManager(final UserContext userContext) {
        if (mIsManagerInited) {
            return;
        }
        synchronized (mMgrInitLock) {
            if (mIsManagerInited) {
                return;
            }
            mInternalConfig = new InternalConfig(mWxContext);
            mContactManager = new ContactManager(this, IMChannel.getApplication());
            mCloudMessageManager = CloudManagerFactory.createCloudMessageManager(IMChannel.getApplication(), this);
            selfMenuManager = new SelfHelpMenuManager(this, IMChannel.getApplication());
            associatingInputManager = AssociatingInputManager.getInstance();
            mConversationManager = new ConversationManager(this, IMChannel.getApplication(), mContactManager);
            mConversationManager.setYWContactMgr(mYwAccount.getContactManager());
            mMsgReadedHandler = new MsgReadedHandlerMgr(this);

            // 设置回调
            mMsgDispatcher = new MessageDispatcher(mWxContext, IMChannel.getApplication());
            mMsgDispatcher.addLoginNotify(this);

            mMsgDispatcher.addMessageCallback(mConversationManager);
            mMsgDispatcher.addLoginNotify(mConversationManager);

            mMsgDispatcher.addMessageReadCallback(mMsgReadedHandler);
            // Tribe callbacks are wired only if getIXTribeManager already created the tribe
            // manager; otherwise none are added here.
            if (mIXTribeManager != null) {
                mMsgDispatcher.addTribeMsgCallback(mIXTribeManager.getTribeMsgCallback());
            }

            if (mConversationManager.getIXTribeConversationMgr() != null) {
                mMsgDispatcher.addTribeMsgCallback(mConversationManager.getIXTribeConversationMgr()
                        .getTribeMsgCallback());
            }

            // Contact callbacks are skipped when the channel app key equals this fixed plugin key.
            if (!TextUtils.equals(IMChannel.getAppKey(), "WW_PLUGIN_APP_KEY_PLACEHOLDER")) {
                mMsgDispatcher.addContactCallback(mContactManager);
                mMsgDispatcher.addContactCallback(mConversationManager);
            }

            // Publishes the EgoAccount under its current ID, which is the pre-login ID when the
            // constructor seeded one.
            EgoAccountHolder.getInstance().putEgoAccount(mWxContext.getID(), mWxContext);

            doAccountAdvice();

            ThreadPoolSwitchCallBack.registerEvent();

            mIsManagerInited = true;
        }
    }

    /**
     * The flag is claimed inside the lock before loading starts. A concurrent caller therefore
     * returns at once without waiting, and IsDataLoaded reports true from that moment. It needs
     * initManager, since every manager used here is created there.
     */
    public void initManagerData() {
        if (!mIsManagerLoaded) {
            synchronized (mMgrLoadedLock) {
                if (mIsManagerLoaded) {
                    return;
                }
                mIsManagerLoaded = true;

            }
            WxLog.d(TAG, "initManagerData:" + getLid());
            mContactManager.initContacts();
            WxLog.d(TAG, "initContacts finished:" + getLid());
            initConversationData();
            if (mIXTribeManager != null) {
                mIXTribeManager.initTribeCacheData();
            }
            selfMenuManager.initSelfHelpMenu();
            associatingInputManager.initCache(mWxContext);
            mInternalConfig.init(IMChannel.getApplication());
            IAccountAdvice advice = AdviceBinder.getAccountAdvice(AccountUtils.getShortSnick(mWxContext.getAccount()));
            if (advice != null) {
                advice.setEgoAccount(mWxContext);
                advice.initManagerData();
            }
            MessageList.initCacheMessage(YWChannel.getApplication(), mWxContext.getAccount());
            mIsManagerLoaded = true;
            WxLog.d(TAG, "initManagerData init finish " + getLid());
        }
    }

    public void initConversationData() {
        mConversationManager.init(mWxContext.getAccount());
        WxLog.d(TAG, "initConversationData finished " + getLid());
    }

    /**
     * 获取服务器时间
     */
    @Override
    public long getServerTime() {
        return mWxContext.getServerTime();
    }

    /**
     * Both start at -1 until a caller sets them.
     */
    private int wwContactTimeStamp = -1;
    private int wwGroupTimeStamp = -1;

    public int getWwContactTimeStamp() {
        return wwContactTimeStamp;
    }

    public void setWwContactTimeStamp(int wwContactTimeStamp) {
        this.wwContactTimeStamp = wwContactTimeStamp;
    }

    public int getWwGroupTimeStamp() {
        return wwGroupTimeStamp;
    }

    public void setWwGroupTimeStamp(int wwGroupTimeStamp) {
        this.wwGroupTimeStamp = wwGroupTimeStamp;
        WxLog.d(TAG, "setWwGroupTimeStamp, stamp = " + wwGroupTimeStamp);
    }

    @Override
    public IMsgReadedHandlerItf getMsgReadedHandlerItf() {
        return mEnableMsgReadedCloud ? mMsgReadedHandler : null;
    }

    @Override
    public boolean isEnableMsgReadedCloud() {
        return mEnableMsgReadedCloud;
    }

    @Override
    public boolean IsDataLoaded() {
        return mIsManagerLoaded;
    }

    @Override
    public String getNewestVersion() {
        return this.mNewestVersion;
    }

    @Override
    public String getNewestUrl() {
        return this.mNewestUrl;
    }

    /**
     * The change is posted to the main thread, the same thread that iterates the set, so it takes
     * effect in post order relative to pending notifications.
     */
    public void addLoginStateListener(final IYWConnectionListener listener) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                mLoginStateListener.add(listener);
            }
        });
    }

    public void removeLoginStateListener(final IYWConnectionListener listener) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                mLoginStateListener.remove(listener);
            }
        });
    }

    @Override
    public void onEServiceStatusUpdate(byte isOpenValue) {
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    @Override
    public IXTribeManager getTribeManager() {
        return mIXTribeManager;
    }

    public boolean isPCOnline() {
        return mWxContext != null ? mWxContext.isPCWWOnline() : false;
    }

    public String getUserId() {
        // Returns "" until a YWAccount is set.
        return mYwAccount != null ? mYwAccount.getLoginUserId() : "";
    }

    /**
     * Falls back to the channel's app key when no YWAccount is set or its key is empty.
     */
    public String getAppkey() {
        String appkey = "";
        if (this.mYwAccount != null) {
            appkey = this.mYwAccount.getAppKey();
        }
        return TextUtils.isEmpty(appkey) ? YWChannel.getAppKey() : appkey;
    }

    public void resetLoginState() {
    }

    public String getWXLoginToken() {
        return mWxContext != null ? mWxContext.getToken() : "";
    }

    private SelfHelpMenuManager selfMenuManager;

    public ISelfHelpMenuManager getSelfHelpMenuManger() {
        return selfMenuManager;
    }

    public IAssociatingInputManager getAssociatingInputManager() {
        return associatingInputManager;
    }

    /**
     * The callback receives the next login success, failure or reconnect success, whichever
     * settles the queue first.
     */
    public void addLoginCallback(IWxCallback cb) {
        if (cb != null) {
            synchronized (syncLoginResults) {
                mLoginResults.add(cb);
            }
        }
    }

    public void removeLoginCallback(IWxCallback cb) {
        if (cb != null) {
            synchronized (syncLoginResults) {
                mLoginResults.remove(cb);
            }
        }
    }

    public MessageDispatcher getMessageDispatcher() {
        return mMsgDispatcher;
    }

    public int getAppid() {
        return mWxContext.getAppid();
    }

    public void setAppid(int appid) {
        mWxContext.setAppid(appid);
    }

    /**
     * Creates a new bridge on every call, bound to the current user context, or returns null when
     * no AMP plugin factory is registered.
     */
    public IXAmpSdkBridge getAmpSdkBridge() {
        IXAmpSdkPluginCoreFactory factory = AmpSdkPluginCoreFactoryMgr.getInstance().getPluginFactory();
        return factory != null ? factory.createAmpSdkBridge(mUserContext) : null;
    }

    private UserContext mUserContext;

    /**
     * Restores the seller flag from the identity that an earlier profile fetch stored under this
     * long user ID, so it is available before the fresh profile arrives.
     */
    public void setUserContext(UserContext userContext) {
        this.mUserContext = userContext;
        int userIdentity = IMPrefsTools.getIntPrefs(IMChannel.getApplication(), "user_identity_flag"
                + mUserContext.getLongUserId());
        mUserContext.setSeller(isSeller(userIdentity));
    }

    public UserContext getUserContext() {
        return this.mUserContext;
    }

    /**
     * Derived from the login ID, unlike getAppkey, which reads the YWAccount.
     */
    public String getAppKey() {
        return AccountInfoTools.getAppkeyFromUserId(getLid());
    }
}
