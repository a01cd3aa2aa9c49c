/*
 * Resolves avatar image paths and online flags for contacts, tribes and conversations shown in an
 * adapter, and reports each result through a ContactHeadParserCallback: onSuccess with a path and
 * an online flag, or onError with a fallback bitmap. The contact parse overloads go through
 * preParse helpers, which look up a profile and may queue the id in onlineSet, and then through
 * handleOnlineHeadLoad or handleHeadLoadWhenPathEmpty. Those helpers queue ids in noHeadSet when
 * the avatar is missing or the profile is over a day old, and tribes without icons go into
 * noHeadTribeSet. A later call to loadAyncHead or loadAsyncHead hands these sets to
 * IMAdapterRefreshUtils, which fetches the data and refreshes the adapter, so parse calls must
 * come first for anything to be fetched.
 */
package com.alibaba.mobileim.kit.contact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectHeadImage;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.internal.IMDefaultHeadImagePointcutManager;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactWithOnlineInfo;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IMProfileCacheUtil;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.common.IMAdapterRefreshUtils;
import com.alibaba.mobileim.kit.common.IMProfileUtil;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.kit.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.lib.model.conversation.ConversationConstPrefix;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.UserContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ContactHeadParser extends AspectHeadImage {
    private static final String TAG = "ContactHeadParser";
    public IMDefaultHeadImagePointcutManager manager = new IMDefaultHeadImagePointcutManager(this);
    // 控制同步接口，如果控制，将接口只能访问一次
    private Set<String> isLoadingInfoSet = new HashSet<String>();
    private YWIMKit mIMKit;
    private IContactManager contactManager;
    private Activity mContext;
    private IWwAsyncBaseAdapter mAdapter;
    private Bitmap defaultHead;
    private Bitmap defaultTribeHead;
    private Bitmap defaultRoomHead;
    /**
     * Keys of contacts whose profile or avatar should be fetched on the next load call: getLid()
     * values, appkey prefix plus userId, or long user ids from addForceUpdate. The set is
     * insertion-ordered and duplicates collapse.
     */
    private Set<String> noHeadSet;


    /**
     * Tribe ids whose icon was empty in parse(YWConversation), handed to refreshTribeHeadInfo by
     * both load methods.
     */
    private Set<Long> noHeadTribeSet = new LinkedHashSet<Long>();
    /**
     * Appkey prefix plus userId keys whose online status should be polled; filled by the preParse
     * variants when their online flag is set and polled in loadAyncHead.
     */
    private Set<String> onlineSet;
    /**
     * Read once per instance from the global config; it gates online polling in loadAyncHead and
     * the contact-manager lookup branch in parse(IYWContact, boolean, callback).
     */
    private boolean mEnableShowOnlineStatus = YWAPI.getYWSDKGlobalConfig().enableShowOnlineStatusByGrayHead();
    /**
     * Stays 0 until setMaxVisible is called; only passed on to refreshAdapterWwUser.
     */
    private int maxVisibleCount;
    private IMBitmapCache cache;
    private BaseAdvice baseAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, this);
    private BaseAdvice baseAdviceUI = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);
    /**
     * When non-empty, parse(IYWContact, boolean, callback) reports a non-IWxContact contact as
     * online in its mEnableShowOnlineStatus branch, whatever that contact's looked-up status is.
     */
    private String ccode;
    public void setCcode(String ccode){
        this.ccode = ccode;
    }
    /**
     * Uses URLType 2, so the bitmap cache instance 4 is selected, and passes a corner radius of 0.
     */
    public ContactHeadParser(Activity context, IWwAsyncBaseAdapter adapter, UserContext userContext) {
        this(context, adapter, 2, 0, userContext);
    }

    public ContactHeadParser(Activity context, UserContext userContext, IWwAsyncBaseAdapter adapter,
                             int URLType, int roundCornerInPx) {
        this(context, adapter, URLType, roundCornerInPx, userContext);
    }

    /**
     * URLType 2 selects cache instance 4 and any other value selects instance 3; the three default
     * bitmaps come from that cache. The kit is resolved from the user context's short user id and
     * appkey, and its WX contact manager serves the lookups in preParse and the online polling.
     */
    public ContactHeadParser(Activity context, IWwAsyncBaseAdapter adapter, int URLType, int roundCornerInPx, UserContext userContext) {
        mContext = context;
        mAdapter = adapter;

        noHeadSet = new LinkedHashSet<String>();
        onlineSet = new LinkedHashSet<String>();

        if (URLType == 2) {
            cache = IMBitmapCache.getInstance(4);
        } else {
            cache = IMBitmapCache.getInstance(3);
        }
        defaultHead = cache.getDefaultHead(true);
        defaultTribeHead = cache.getDefaultTribeHead(true);
        defaultRoomHead = cache.getDefaultRoomHead();//全局的默认头像可用

        mIMKit = YWAPI.getIMKitInstance(userContext.getShortUserId(), userContext.getAppkey());
        contactManager = mIMKit.getIMCore().getWXContactManager();
    }

    /**
     * onSuccess carries a path to load plus whether to show the head as online; onError carries
     * the bitmap to show instead, which is either a default head or a cached tribe icon.
     */
    public interface ContactHeadParserCallback {
        void onSuccess(String imagePath, boolean isOnline);

        void onError(Bitmap defaultBitmap);
    }

    /**
     * An online status of 0 counts as online and queues the appkey prefix plus userid in
     * onlineSet. The profile comes from IMUtility first; when that is null, contactManager is
     * asked by long user id. The result is null for an empty userid or when both lookups miss.
     */
    private String preParse(IYWContactWithOnlineInfo contactOnlineWithOnlineInfo) {
        String imagePath = null;
        String userid = contactOnlineWithOnlineInfo.getUserId();
        boolean isOnline = (contactOnlineWithOnlineInfo.getOnlineStatus() == 0) ? true
                : false;
        String appkey = contactOnlineWithOnlineInfo.getAppKey();
        if (!TextUtils.isEmpty(userid)) {
            if (isOnline) {
                String tag = AccountInfoTools.getPrefix(appkey);
                onlineSet.add(tag + userid);
            }
            IYWContact wxContact;
            wxContact = IMUtility.getContactProfileInfo(mIMKit.getUserContext(), userid, appkey);//根据用户的id,appkey拿到联系人信息
            if (wxContact != null) {
                return wxContact.getAvatarPath();
            } else { // 找不到信息的情况下，需要重新更新一次头像信息
                WxLog.w(TAG, "contact null");
                String userId = AccountInfoTools.getLongUserId(appkey, userid);
                IYWContact contact = contactManager.getContact(userId);
                if (contact != null) {
                    return contact.getAvatarPath();
                }
            }
        }
        return imagePath;
    }

    /**
     *
     * @param oldContact 联系人信息
     *
     * @param callback
     **/
    public void parse(IYWContactWithOnlineInfo oldContact, ContactHeadParserCallback callback) {
        if (oldContact != null) {
            String imagePath = preParse(oldContact);
            // One fixed avatar URL is swapped for another fixed URL before use; the same swap is
            // repeated in the other contact parse methods.
            if (TextUtils.equals(imagePath, "http://img02.taobaocdn.com/tps/i2/T1zHHoXapqXXbCFbsb-100-100.jpg_120x120.jpg")) {
                imagePath = "http://img01.taobaocdn.com/tfscom/i1/141200110683861736/TB2rmYPdVXXXXa7XpXXXXXXXXXX_!!1996544120-2-mytaobao.png";
            }
            if (!TextUtils.isEmpty(imagePath)) {
                /**
                 * 返回非空的URL，但加载可能失败
                 */
                handleOnlineHeadLoad(oldContact, imagePath, callback);
            } else {
                /**
                 * 返回空的URL，发http请求
                 */
                handleHeadLoadWhenPathEmpty(oldContact, callback);
            }
        } else {
            // A null contact gets the default head at once, and no set is touched.
            callback.onError(defaultHead);
        }
    }


    /**
     * Looks up the custom profile for the given ccode and falls back to the contact manager's
     * getWXIMContact. The result is null only for an empty userId or when the fallback also
     * misses.
     */
    private IYWContact preParse(String ccode, String userId, String appKey, boolean checkOnlineStatus) {
        if (!TextUtils.isEmpty(userId)) {
            if (checkOnlineStatus) {
                String tag = AccountInfoTools.getPrefix(appKey);
                onlineSet.add(tag + userId);

            }
            IYWContact contact = IMProfileUtil.getCustomProfileInfo(ccode, mIMKit.getUserContext(), userId, appKey);
            if (contact != null) {
                return contact;
            } else {
                WxLog.w(TAG, "contact null");
                return mIMKit.getIMCore().getContactManager().getWXIMContact(userId);
            }
        }
        return null;
    }

    /**
     * Same as the ccode variant, except that an AMPTribe type looks the profile up by the tribe id
     * taken from ccode rather than by ccode itself.
     */
    private IYWContact preParse(String ccode, YWConversationType type, String userId, String appKey, boolean checkOnlineStatus) {
        if (!TextUtils.isEmpty(userId)) {
            if (checkOnlineStatus) {
                String tag = AccountInfoTools.getPrefix(appKey);
                onlineSet.add(tag + userId);

            }
            IYWContact contact = null;
            if (type!=null && type == YWConversationType.AMPTribe)
            {
                contact = IMProfileUtil.getCustomProfileInfo(mIMKit.getUserContext(), userId, appKey,ConversationConstPrefix.getTribeID(ccode));
            }else{
                contact = IMProfileUtil.getCustomProfileInfo(ccode, mIMKit.getUserContext(), userId, appKey);
            }
            if (contact != null) {
                return contact;
            } else {
                WxLog.w(TAG, "contact null");
                return mIMKit.getIMCore().getContactManager().getWXIMContact(userId);
            }
        }
        return null;
    }

    /**
     * Delegates with an empty ccode.
     */
    private IYWContact preParse(String userId, String appKey, boolean checkOnlineStatus) {
        return preParse("",userId,appKey,checkOnlineStatus);
    }

    /**
     * 按会话类型获取联系人头像
     * @param subCCode
     * @param conversationType
     * @param userId
     * @param appKey
     * @param checkOnlineStatus
     * @param callback
     */
    public void parse(String subCCode, YWConversationType conversationType,String userId, String appKey, boolean checkOnlineStatus, ContactHeadParserCallback callback){
        // The resolved contact may be null, in which case the contact parse below ends in onError
        // with the default head.
        IYWContact contact = preParse(subCCode,conversationType,userId,appKey,checkOnlineStatus);
        parse(contact,checkOnlineStatus,callback);
    }


    public void parse(String userId,String appKey, boolean checkOnlineStatus, ContactHeadParserCallback callback){
        // An empty ccode and a null type make preParse take the non-AMPTribe lookup.
        parse("",null,userId,appKey,checkOnlineStatus,callback);
    }

    /**
     * @param contact           头像数据
     * @param checkOnlineStatus 是否检查用户的在线状态
     * @param callback
     */
    public void parse(IYWContact contact, boolean checkOnlineStatus, ContactHeadParserCallback callback) {
        // How the online flag is chosen: it stays false while the login state is idle. Otherwise
        // an IWxContact uses its own status (0 means online). If the config flag is on, the
        // contact manager's copy is used instead. Failing both, the caller's checkOnlineStatus is
        // used.
        String imagePath = null;
        boolean isOnline = false;
        if (contact != null) {
            imagePath = contact.getAvatarPath();
            if (TextUtils.equals(imagePath, "http://img02.taobaocdn.com/tps/i2/T1zHHoXapqXXbCFbsb-100-100.jpg_120x120.jpg")) {
                imagePath = "http://img01.taobaocdn.com/tfscom/i1/141200110683861736/TB2rmYPdVXXXXa7XpXXXXXXXXXX_!!1996544120-2-mytaobao.png";
            }
        }
        // A null contact also lands here; it matches neither type in handleHeadLoadWhenPathEmpty,
        // so it only gets onError with the default head.
        if (imagePath == null || imagePath.isEmpty()) {
            handleHeadLoadWhenPathEmpty(contact, callback);
            return;
        }
        if (mIMKit == null || mIMKit.getIMCore().getLoginState() != YWLoginState.idle) {
            if (contact instanceof IWxContact) {
                isOnline = (((IWxContact) contact).getOnlineStatus() == 0) ? true
                        : false;
            } else if (mEnableShowOnlineStatus) {
                IWxContact wxContact = (IWxContact) mIMKit.getIMCore()
                        .getContactManager().getWXIMContact(contact.getUserId());
                // Because && binds tighter than ||, a non-empty ccode makes this true on its own.
                // For example, with ccode "a" and a looked-up status of 1 the head is still shown
                // online.
                isOnline = (wxContact != null && wxContact.getOnlineStatus() == 0) || !TextUtils.isEmpty(ccode) ? true : false;

            } else {
                isOnline = checkOnlineStatus;
            }

        }
        handleOnlineHeadLoad(contact, isOnline, imagePath, callback);
    }

    /**
     * Uses the caller's headPath instead of anything stored on the contact. The online flag comes
     * from the contact's status in handleOnlineHeadLoad.
     */
    public void parse(IYWContactWithOnlineInfo oldContact, String headPath, ContactHeadParserCallback callback) {

        if (oldContact != null) {
            String imagePath = headPath;
            if (TextUtils.equals(imagePath, "http://img02.taobaocdn.com/tps/i2/T1zHHoXapqXXbCFbsb-100-100.jpg_120x120.jpg")) {
                imagePath = "http://img01.taobaocdn.com/tfscom/i1/141200110683861736/TB2rmYPdVXXXXa7XpXXXXXXXXXX_!!1996544120-2-mytaobao.png";
            }
            if (imagePath != null && !imagePath.isEmpty()) {
                /**
                 * 返回非空的URL，但加载可能失败
                 */
                handleOnlineHeadLoad(oldContact, imagePath, callback);
            } else {
                handleHeadLoadWhenPathEmpty(oldContact, callback);
            }
        } else {
            callback.onError(defaultHead);
        }
    }

    /**
     * A status of 0 means online, and isQianNiuEnterprise overrides the flag to true. The callback
     * fires before the staleness check, so a force update only affects the next load call. The two
     * instanceof checks are independent, so an object of both types is checked twice.
     */
    private void handleOnlineHeadLoad(IYWContactWithOnlineInfo oldContact,
                                      String imagePath, ContactHeadParserCallback callback) {
        boolean isOnline = (oldContact.getOnlineStatus() == 0) ? true : false;

        callback.onSuccess(imagePath, isQianNiuEnterprise() ? true : isOnline);
        if (oldContact instanceof IWxContact) {
            addForceUpdate((IWxContact) oldContact);
        }
        if (oldContact instanceof IMProfileCacheUtil.UserInfo) {
            addForceUpdate((IMProfileCacheUtil.UserInfo) oldContact);
        }
    }


    /**
     * The current user's own head is shown online once login has succeeded, even if isOnline is
     * false. A match needs both the long user id and the appkey to be equal to the kit's user
     * context.
     */
    private void handleOnlineHeadLoad(IYWContact oldContact, boolean isOnline,
                                      String imagePath, ContactHeadParserCallback callback) {
        boolean self = TextUtils.equals(oldContact.getUserId(), mIMKit
                .getUserContext().getLongUserId())
                && TextUtils.equals(oldContact.getAppKey(), mIMKit.getUserContext()
                .getAppkey()) ? true : false;
        if (!isOnline && self
                && mIMKit.getIMCore().getLoginState() == YWLoginState.success) {
            isOnline = true;
        }

        callback.onSuccess(imagePath, isQianNiuEnterprise() ? true : isOnline);
        if (oldContact instanceof IWxContact) {
            addForceUpdate((IWxContact) oldContact);
        }
        if (oldContact instanceof IMProfileCacheUtil.UserInfo) {
            addForceUpdate((IMProfileCacheUtil.UserInfo) oldContact);
        }
    }

    /**
     * Queues the contact for fetching only when it carries enough identity. An IWxContact is
     * queued by lid, and only if isNeedRequestServer() is true. A UserInfo is queued by appkey
     * prefix plus userId. Any other type is not queued. The caller always receives the default
     * head.
     */
    private void handleHeadLoadWhenPathEmpty(IYWContact oldContact, ContactHeadParserCallback callback) {
        if (oldContact instanceof IWxContact) {

            IWxContact wxContact = (IWxContact) oldContact;

            if (wxContact.isNeedRequestServer()) {
                noHeadSet.add(wxContact.getLid());
            }

        } else if (oldContact instanceof IMProfileCacheUtil.UserInfo) {

            String userId = AccountInfoTools.getPrefix(oldContact.getAppKey()) + oldContact.getUserId();

            noHeadSet.add(userId);

        }

        callback.onError(defaultHead);
    }

    /**
     * Keeps a non-null supplied contact and otherwise falls back to getWXIMContact. An empty
     * userid returns null even if a contact was supplied.
     */
    private IYWContact preParse(String userid, String appkey, boolean isOnline, IYWContact contact) {
        if (!TextUtils.isEmpty(userid)) {
            if (isOnline) {
                String tag = AccountInfoTools.getPrefix(appkey);
                onlineSet.add(tag + userid);

            }
            if (contact != null) {
                return contact;
            } else { // 找不到信息的情况下，需要重新更新一次头像信息
                WxLog.w(TAG, "contact null");
                contact = mIMKit.getIMCore().getContactManager().getWXIMContact(userid);
                if (contact != null) {
                    return contact;
                }
            }
        }
        return null;
    }

    public void parse(String userid, String appkey, boolean isOnline, IYWContact contact, ContactHeadParserCallback callback) {
        // The parameter is reassigned, so a null argument may be replaced by the fallback lookup
        // before parsing.
        contact = preParse(userid, appkey, isOnline, contact);
        parse(contact, isOnline, callback);
    }

    /**
     * @param conversation 聊天的信息
     * @param callback
     */
    public void parse(YWConversation conversation, ContactHeadParserCallback callback) {
        // P2P and SHOP conversations resolve through their contact with online checking on, which
        // queues the contact in onlineSet. Conversation types that are neither these nor tribe
        // types get no callback at all.
        if (conversation.getConversationType() == YWConversationType.P2P
                || conversation.getConversationType() == YWConversationType.SHOP) {
            IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
            parse(contact.getUserId(), contact.getAppKey(), true, callback);
        } else if (YWConversationType.isTribeType(conversation.getConversationType())) {

            YWTribeConversationBody conversationBody = (YWTribeConversationBody) conversation
                    .getConversationBody();
            YWTribe tribe = conversationBody.getTribe();
            String imagePath = tribe.getTribeIcon();
            if (!TextUtils.isEmpty(imagePath)) {
                // With a cached icon and an idle login, onSuccess reports offline unless
                // isQianNiuEnterprise. With a cached icon in any other login state, the cached
                // bitmap goes to onError. With no cached bitmap, onSuccess reports online.
                Bitmap bitmap = cache.get(tribe.getTribeIcon());
                // 群头像也需要监听登陆状态
                if (bitmap != null) {
                    if (mIMKit.getIMCore().getLoginState() == YWLoginState.idle) {
                        callback.onSuccess(imagePath, isQianNiuEnterprise() ? true : false);
                    } else {
                        callback.onError(bitmap);
                    }
                } else {
                    callback.onSuccess(imagePath, true);
                }
            } else {
                // Records the tribe once so that refreshTribeHeadInfo can fetch its icon; the
                // callback still gets the default tribe head now.
                if (!noHeadTribeSet.contains(tribe.getTribeId())) {
                    noHeadTribeSet.add(tribe.getTribeId());
                }

                callback.onError(defaultTribeHead);
            }
        }
    }

    /**
     * Touches no queue. A tribe with an icon is always reported online. Without an icon,
     * CHATTING_TRIBE gets the tribe default and every other type gets the room default.
     */
    public void parse(YWTribe tribe, ContactHeadParserCallback callback) {
        if (!TextUtils.isEmpty(tribe.getTribeIcon())) {

            callback.onSuccess(tribe.getTribeIcon(), true);
        } else {
            if (tribe.getTribeType() == YWTribeType.CHATTING_TRIBE) {

                callback.onError(defaultTribeHead);
            } else {
                callback.onError(defaultRoomHead);
            }
        }
    }

    public void parse(IYWContact oldContact, ContactHeadParserCallback callback) {
        if (oldContact != null) {
            String imagePath = oldContact.getAvatarPath();

            if (TextUtils.equals(imagePath, "http://img02.taobaocdn.com/tps/i2/T1zHHoXapqXXbCFbsb-100-100.jpg_120x120.jpg")) {
                imagePath = "http://img01.taobaocdn.com/tfscom/i1/141200110683861736/TB2rmYPdVXXXXa7XpXXXXXXXXXX_!!1996544120-2-mytaobao.png";
            }


            if (TextUtils.isEmpty(imagePath)) {
                handleHeadLoadWhenPathEmpty(oldContact, callback);
            } else {

                cache.get(imagePath);

                // Contacts that are not IWxContact default to online, because no status is
                // available for them here.
                boolean isOnline = true;
                if (oldContact instanceof IWxContact) {

                    isOnline = (((IWxContact) oldContact).getOnlineStatus() == 0) ? true
                            : false;
                }

                handleOnlineHeadLoad(oldContact, isOnline, imagePath, callback);
            }
        } else {
            callback.onError(defaultHead);
        }
    }

    /**
     * The last-forced time lives in lastUpdateProfileTime, keyed by long user id. A missing entry
     * counts as 0, so the first call for an id always forces. A gap over one day, or a negative
     * gap from a clock change, queues the id and stamps the current time. For example, if it was
     * stamped at T, a call at T plus one hour has a gap of 3,600,000 ms and does nothing.
     */
    public void addForceUpdate(IMProfileCacheUtil.UserInfo mBaseAccountInfo) {

        if (mBaseAccountInfo != null) {
            String uid = AccountInfoTools.getLongUserId(mBaseAccountInfo.getAppKey(), mBaseAccountInfo.getUserId());

            long lastUpdateProfileTime = -1;
            if (this.lastUpdateProfileTime.get(uid) != null) {
                lastUpdateProfileTime = this.lastUpdateProfileTime.get(uid);
            } else {
                lastUpdateProfileTime = 0;
            }
            long offset = System.currentTimeMillis() - lastUpdateProfileTime;

            // 超过一天或时间异常时强制更新
            if (offset > 86400000L || offset < 0) {
                noHeadSet.add(uid);
                this.lastUpdateProfileTime.put(uid, System.currentTimeMillis());
            }
        }
    }

    /**
     * Same one-day rule, but the timestamp is read from and written to the contact itself, and the
     * contact is queued by lid.
     */
    public void addForceUpdate(IWxContact mBaseAccountInfo) {

        long offset = System.currentTimeMillis() - mBaseAccountInfo.getLastUpdateProfile();

        // 超过一天或时间异常时强制更新
        if (offset > 86400000L || offset < 0) {
            noHeadSet.add(mBaseAccountInfo.getLid());
            mBaseAccountInfo.setLastUpdateProfile(System.currentTimeMillis());
        }
    }

    /**
     * Per-id force-update times, used only by the UserInfo overload of addForceUpdate.
     */
    private HashMap<String, Long> lastUpdateProfileTime = new HashMap<String, Long>();
    /**
     * Time of the last online poll; it starts at 0, so the first poll runs as soon as onlineSet is
     * non-empty.
     */
    private long lastGetHeadTime;

    public void recycle() {
    }

    public void setMaxVisible(int maxVisible) {
        this.maxVisibleCount = maxVisible;

    }

    /**
     * Performs three steps in order: fetch queued profiles and heads into the adapter, poll online
     * status if enabled, and refresh tribe icons.
     */
    public void loadAyncHead() {
        IMAdapterRefreshUtils.refreshAdapterWwUser(
                mIMKit.getUserContext(), noHeadSet, isLoadingInfoSet,
                mAdapter, mContext, maxVisibleCount);

        if (mEnableShowOnlineStatus && onlineSet.size() > 0
                && (System.currentTimeMillis() - lastGetHeadTime) > 60000) {
            lastGetHeadTime = System.currentTimeMillis();
            IMAdapterRefreshUtils.refreshAdapterOnlineStatus(onlineSet, 10, contactManager,
                    mRefreshCallback);
        }
        IMAdapterRefreshUtils.refreshTribeHeadInfo(mIMKit.getUserContext(), noHeadTribeSet, mAdapter);
    }

    /**
     * Passes the caller's callback instead of refreshing via mAdapter for heads. No online polling
     * happens here, but tribe icons are still refreshed through the adapter.
     */
    public void loadAsyncHead(final IWxCallback callback) {
        IMAdapterRefreshUtils.refreshAdapterHead(noHeadSet, isLoadingInfoSet, callback, contactManager, mContext, 5);
        IMAdapterRefreshUtils.refreshTribeHeadInfo(mIMKit.getUserContext(), noHeadTribeSet, mAdapter);
    }

    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The adapter may be null, so the refresh is skipped rather than dereferenced.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChangedWithAsyncLoad();
            }
        }

    };
    /**
     * Only success triggers a refresh; progress and errors are ignored, so a failed poll leaves
     * the list unchanged.
     */
    private IWxCallback mRefreshCallback = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            mRefreshRunnable.run();
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int code, String info) {

        }
    };

    /**
     * Compares the kit's app id with a fixed value; when it matches, every onSuccess path that
     * consults it reports the head as online.
     */
    private boolean isQianNiuEnterprise() {
        return (mIMKit.getUserContext().getAppid() == 164738);
    }
}
