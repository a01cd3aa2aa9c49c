/*
 * Keeps an in-memory cache of user profiles and decides, on each lookup, whether to serve the
 * cached nick and icon, fetch again, or wait for a fetch already in flight. Single lookups go
 * through the default profile callbacks or fetchAmpTribeMemberInfo. Batch lookups go through
 * getContactsWithProfile and getCrossContactsWithProfile. Each entry carries a fetch status and
 * timestamp; fetches mark entries as fetching, and their callbacks set success, empty-but-OK or
 * failed with a fresh timestamp, then push the profile to the contact service and notify
 * listeners. The map has its own lock, while batch paths also lock on this.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.xplugin.ampsdk.interfacex.IXAmpSdkBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IMProfileCacheUtil {
    private static final String TAG = "IMProfileCacheUtil";
	/**
	 * Keyed by AccountInfoTools.getLongUserId(appkey, userid) concatenated with ccode, so the same
	 * user looked up with and without a ccode occupies two separate entries with independent
	 * status.
	 */
	private Map<String, CachedProfile> mProfileMap = new HashMap<String, CachedProfile>();
	/**
	 * Both gaps are read from the same global config getter, so the refresh interval for ready
	 * profiles and the retry interval for empty results are always equal.
	 */
	public static final long PROFILE_REUPDATE_GAP = YWAPI.getYWSDKGlobalConfig().getReadyProfileReUpdateTimeGap();	//用户信息Ready后的更新时间间隙（单位：秒）。
	/**
	 * Seconds converted to milliseconds for comparison with System.currentTimeMillis(); for
	 * example a gap of 600 becomes 600000.
	 */
	public static final long PROFILE_REUPDATE_GAP_MS = PROFILE_REUPDATE_GAP*1000; //用户信息Ready后的更新时间间隙（单位：毫秒）。
	public static final long PROFILE_EMPTY_REUPDATE_GAP = YWAPI.getYWSDKGlobalConfig().getReadyProfileReUpdateTimeGap();	//接口返回用户信息为空，并且标记profile为incomplete后，再拉取间隔(单位：秒)。
	public static final long PROFILE_EMPTY_REUPDATE_GAP_MS = PROFILE_EMPTY_REUPDATE_GAP*1000; //接口返回用户信息为空，并且标记profile为incomplete后，再拉取间隔(单位：毫秒)。
	
	private IYWContactService mContactService;
	private String mAppKey;
	private Account mAccount;
	
	/**
	 * A null contact service is tolerated here, but every lookup then logs a warning and returns
	 * null or an empty list.
	 */
	public IMProfileCacheUtil(IYWContactService feature, String appkey, Account account) {
		mContactService = feature;
		mAppKey = appkey;
		mAccount = account;
	}
	
	private YWProfileInfo getProfileInfo(YWProfileCallbackParam param) {
	    if(mContactService == null) {
            WxLog.w(TAG, "mContactService is null");
            return null;
        }
	    YWProfileInfo profile = null;
		CachedProfile cp = getOrCreateCachedProfile(param.appkey, param.userid, param.ccode);
		// Only a successful fetch counts as ready. With a nick, the entry is returned, and a
		// refetch starts first if it is older than the gap. With only an icon, null is returned
		// but a stale entry is still refreshed. With both empty, null is returned and no refetch
		// starts.
		if(profileReady(cp)) {
			if(!TextUtils.isEmpty(cp.nick)) {
				if(!profileOK(cp)) {
	                fetchProfileFromNetwork(param);
				}
				profile = cp;
			} else if(!TextUtils.isEmpty(cp.icon)) {  //用户名字为空但头像不为空时，不使用这种缓存
				if(!profileOK(cp)) {
	                fetchProfileFromNetwork(param);
	            }
			}
		} else if(!profileEmptyButOK(cp)){
		    if (cp.fetchStatus != CachedProfile.Fetch_Status_Fetching) {
		        fetchProfileFromNetwork(param);
	        }
		}
		// Non-null only for a ready entry with a nick; callers otherwise get the data later
		// through notifyContactProfileUpdate.
		return profile;
	}
	
	/**
	 * Same decision as getProfileInfo, but two cases differ: a ready entry with neither nick nor
	 * icon is queued, and an empty-but-OK entry is queued even inside its retry gap. All queued
	 * ids go out in one request.
	 */
	private List<YWProfileInfo> getProfileInfos(List<String> userids, String appKey) {
        synchronized(this) {  //加上锁是为了防止另一个线程很快也调用该方法，会导致重复拉取信息。
            List<YWProfileInfo> profiles = new ArrayList<YWProfileInfo>();
            if(mContactService == null) {
                WxLog.w(TAG, "mContactService is null");
                return profiles;
            }
            List<String> notFetchedList = new ArrayList<String>();
            for(String userid : userids) {
                // Always uses an empty ccode, so batch lookups only see entries keyed without a
                // ccode.
                CachedProfile cp = getOrCreateCachedProfile(appKey, userid, "");
                if(profileReady(cp)) {
                    if(!TextUtils.isEmpty(cp.nick)) {
                        if(!profileOK(cp)) {
                            notFetchedList.add(cp.userId);
                        }
                        profiles.add(cp);
                    } else if(!TextUtils.isEmpty(cp.icon)) {
                        if(!profileOK(cp)) {
                            notFetchedList.add(cp.userId);
                        }
                    } else {
                        notFetchedList.add(cp.userId);
                    }
                } else if(profileEmptyButOK(cp)){
                    notFetchedList.add(cp.userId);
                } else {
                    if (cp.fetchStatus != CachedProfile.Fetch_Status_Fetching) {
                        notFetchedList.add(cp.userId);
                    }
                }
            }
            // Called even with an empty list; asyncFetchProfiles then returns at once, and since
            // the callback is null nothing is reported. The nested synchronized(this) is
            // reentrant.
            asyncFetchProfiles(notFetchedList, appKey, null);
            return profiles;
        }
	}

	/**
	 * Cross-app variant of getProfileInfos: each contact supplies its own appkey, and the queued
	 * items are contacts rather than bare ids.
	 */
	private List<YWProfileInfo> getCrossProfileInfos(List<IYWContact> contacts) {
        synchronized(this) {  //加上锁是为了防止另一个线程很快也调用该方法，会导致重复拉取信息。
            List<YWProfileInfo> profiles = new ArrayList<YWProfileInfo>();
            if(mContactService == null) {
                WxLog.w(TAG, "mContactService is null");
                return profiles;
            }
            ArrayList<IYWContact> notFetchedList = new ArrayList<IYWContact>();
            int size = contacts.size();
            for(int i=0; i<size; ++i) {
                IYWContact contact = contacts.get(i);
                String userid = contact.getUserId();
                CachedProfile cp = getOrCreateCachedProfile(contact.getAppKey(), userid, "");
                if(profileReady(cp)) {
                    if(!TextUtils.isEmpty(cp.nick)) {
                        if(!profileOK(cp)) {
                            addToNoProfileYetList(notFetchedList, cp);
                        }
                        profiles.add(cp);
                    } else if(!TextUtils.isEmpty(cp.icon)) {
                        if(!profileOK(cp)) {
                            addToNoProfileYetList(notFetchedList, cp);
                        }
                    } else {
                        addToNoProfileYetList(notFetchedList, cp);
                    }
                } else if(profileEmptyButOK(cp)) {
                    addToNoProfileYetList(notFetchedList, cp);
                }else {
                    if (cp.fetchStatus != CachedProfile.Fetch_Status_Fetching) {
                        addToNoProfileYetList(notFetchedList, cp);
                    }
                }
            }
            asyncFetchCrossProfiles(notFetchedList, null);
            return profiles;
		}
	}
	/**
	 * 将需要更新的contact加入到同步list中
	 */
	private void addToNoProfileYetList(List<IYWContact> contacts,CachedProfile cp){
	    // Builds a fresh app contact from the cache entry's userId and appkey rather than reusing
	    // the caller's contact object.
	    IYWContact contact = YWContactFactory.createAPPContact(cp.userId, cp.appkey);
	    contacts.add(contact);
	}
	
	public List<IYWContact> getContactsWithProfile(List<String> userids, String appKey) {
        // Only ready profiles with a nick are wrapped, so ids still being fetched are left out of
        // the result rather than returned as placeholders.
        List<YWProfileInfo> profiles = getProfileInfos(userids, appKey);
        
        List<IYWContact> contacts = new ArrayList<IYWContact>();
        for(YWProfileInfo p : profiles) {
            IYWContact contact = new UserInfo(p);
            contacts.add(contact);
        }
        
        return contacts;
	}
	
	public List<IYWContact> getCrossContactsWithProfile(List<IYWContact> uids) {
        List<YWProfileInfo> profiles = getCrossProfileInfos(uids);
        
        List<IYWContact> contacts = new ArrayList<IYWContact>();
        for(YWProfileInfo p : profiles) {
            IYWContact contact = new UserInfo(p);
            contacts.add(contact);
        }
        
        return contacts;
	}
	
    /**
     * 异步获取angel圈子用户信息
     */
    private void asyncFetchAmpTribeUserProfile(long userId,String ccode,final IWxCallback callback){
        // Without a bridge no request is made and the callback is never invoked, so the entry
        // keeps the fetching status set by fetchProfileFromNetwork.
        IXAmpSdkBridge ampSdkBridge = mAccount.getAmpSdkBridge();
        if(ampSdkBridge != null){
            ampSdkBridge.asyncGetTribeMemberInfo(userId, ccode, callback);
        }
    }
    
    /**
     * 同步获取angel圈子用户信息
     */
    private synchronized YWProfileInfo syncFetchAmpTribeUserProfile(long userId,String ccode){
        IXAmpSdkBridge ampSdkBridge = mAccount.getAmpSdkBridge();
        if(ampSdkBridge != null){
            return ampSdkBridge.syncGetTribeMemberInfo(userId, ccode);
        }
        return null;
    }
	
	private void handleAmpProfileFetchOK(YWProfileCallbackParam param,YWProfileInfo pp,CachedProfile cp){
	    // A null result marks the entry failed with a fresh timestamp; the next single lookup
	    // therefore refetches immediately.
	    if(pp == null){
            setProfileFail(cp);
            return;
        }
        cp.updateValue(pp);
        setProfileOK(cp);
        // Unlike the contact-service paths, this path notifies listeners without calling
        // updateProfileInfo.
        mContactService.notifyContactProfileUpdate(param.userid, param.appkey);
	}
	
	/**
	 * 从网络获取用户信息
	 */
	private void fetchProfileFromNetwork(final YWProfileCallbackParam param){
	    // Returning before the status is changed leaves the entry as it was, so a lookup after
	    // login fetches it.
	    if(mAccount.getLoginState() !=  WXType.WXLoginState.success){  //未登录之前阻塞拉头像信息
            WxLog.i(TAG, "fetchProfileFromNetwork is not login");
            return;
        }
        final String appKey = param.appkey;
        final String userId = param.userid;
        String ccode = param.ccode;
        final CachedProfile cachedProfile = getOrCreateCachedProfile(appKey, userId, ccode);
        // Marked fetching before any request so concurrent single lookups see it as in flight and
        // skip it.
        cachedProfile.fetchStatus = CachedProfile.Fetch_Status_Fetching;
        long userIdL = 0;
        // A non-numeric user id leaves userIdL at 0. For example, "abc" with a non-empty ccode
        // still goes through the contact-service branch, not the tribe branch.
        try{
            userIdL = Long.valueOf(userId);
        }catch(NumberFormatException e){
            
        }
        if(!TextUtils.isEmpty(ccode) && userIdL != 0){// 如果ccode不为空 则优先拉取阿里系圈子用户信息
            // The synchronous variant blocks the calling thread until the bridge returns.
            if(param.isSync){
                YWProfileInfo pp = syncFetchAmpTribeUserProfile(userIdL,ccode);
                handleAmpProfileFetchOK(param, pp, cachedProfile);
            }else{
                asyncFetchAmpTribeUserProfile(userIdL, ccode, new IWxCallback() {
                    
                    @Override
                    public void onSuccess(Object... result) {
                        // The tribe bridge is expected to deliver the profile as the first result
                        // element; handleAmpProfileFetchOK handles a null one.
                        YWProfileInfo pp = (YWProfileInfo)result[0];
                        handleAmpProfileFetchOK(param, pp, cachedProfile);
                    }
                    
                    @Override
                    public void onProgress(int progress) {
                        
                    }
                    
                    @Override
                    public void onError(int code, String info) {
                        setProfileFail(cachedProfile);
                    }
                });
            }
        }else{ //从IP拉取
            List<String> notFetchedUidList = new ArrayList<String>();
            notFetchedUidList.add(userId);
            mContactService.fetchUserProfile(notFetchedUidList, appKey, new IWxCallback() {
                
                @Override
                public void onSuccess(Object... result) {
                    // One id was requested, so only the first returned profile is applied.
                    List<YWProfileInfo> profileInfoList = (List<YWProfileInfo>)result[0];
                    if (profileInfoList != null && !profileInfoList.isEmpty()) {
                        YWProfileInfo pp = profileInfoList.get(0);
                        cachedProfile.updateValue(pp);
                        setProfileOK(cachedProfile);
                        YWAppContactImpl contactImpl = new YWAppContactImpl(new YWAppContactImpl.YWAppContactImplBuilder(userId,appKey));
                        contactImpl.setShowName(cachedProfile.nick);
                        mContactService.updateProfileInfo(appKey, cachedProfile);
                        mContactService.notifyContactProfileUpdate(userId, appKey);
                    } else {  //如果接口返回为空，标记为拉取成功但为空，过一段时间再去拉取一下用户信息。
                        // An empty reply is recorded as empty-but-OK with a timestamp, which
                        // suppresses single-lookup refetches until PROFILE_EMPTY_REUPDATE_GAP_MS
                        // has passed.
                        setProfileEmptyButOK(cachedProfile);
                    }
                }
                
                @Override
                public void onProgress(int progress) {
                    
                }
                
                @Override
                public void onError(int code, String info) {
                    setProfileFail(cachedProfile);
                }
            });
        }
	}
	
	private void asyncFetchProfiles(final List<String> userids, final String appKey, final IWxCallback callback) {
		synchronized(this) {  //加上锁是为了防止另一个线程很快也调用该方法，导致重复拉取信息。
			// Empty or null input reports error -1 to the callback, if any, and sends no request.
			if(userids == null || userids.isEmpty()) {
				if(callback != null) callback.onError(-1, "uids is empty, pls check!");
				return;
			}
			// Every requested id is marked fetching before the request, under the same lock the
			// batch lookups hold, so a second batch arriving meanwhile does not queue them again.
			for(String uid : userids) {
				//设置全部未拉取到的值为“正在拉取”状态，防止其他线程重复拉取
				CachedProfile cp = getOrCreateCachedProfile(appKey, uid, "");
                cp.fetchStatus = CachedProfile.Fetch_Status_Fetching;
			}
			// Collects ids present in the reply so ids the server omitted can be told apart
			// afterwards.
			final Set<String> fetchedSet = new HashSet<String>();
			mContactService.fetchUserProfile(userids, appKey, new IWxCallback() {
				
				@Override
				public void onSuccess(Object... result) {
					List<YWProfileInfo> profiles = (List<YWProfileInfo>) result[0];
					for(YWProfileInfo p : profiles) {
						CachedProfile cp = getOrCreateCachedProfile(appKey, p.userId, "");
						cp.updateValue(p);
						setProfileOK(cp);
						WxLog.d(TAG, "fetchUserProfile success notifyContactProfileUpdate");
						mContactService.updateProfileInfo(appKey, cp);
						mContactService.notifyContactProfileUpdate(p.userId, appKey);
						fetchedSet.add(p.userId);
					}
					
					// Ids missing from the reply become empty-but-OK unless some other path has
					// already marked them successful while this request was running.
					for(String uid : userids) {
						if(!fetchedSet.contains(uid)) {
							CachedProfile cp = getOrCreateCachedProfile(appKey, uid, "");
							if(cp.fetchStatus != CachedProfile.Fetch_Status_FetcheSuccess) {
								setProfileEmptyButOK(cp);
							}
						}
					}
					
					if(callback != null) callback.onSuccess(profiles);
				}
				
				@Override
				public void onProgress(int progress) {
					if(callback != null) callback.onProgress(progress);
				}
				
				@Override
				public void onError(int code, String info) {
					// On error, every requested id not already successful is marked failed, which
					// the next lookup treats as eligible for an immediate refetch.
					for(String uid : userids) {
						CachedProfile cp = getOrCreateCachedProfile(appKey, uid, "");
                        if(cp.fetchStatus != CachedProfile.Fetch_Status_FetcheSuccess) {
                            setProfileFail(cp);
                        }
					}
					if(callback != null) callback.onError(code, info);
				}
			});
		}
	}
	
	private void asyncFetchCrossProfiles(final List<IYWContact> contacts, final IWxCallback callback) {
		synchronized(this) {  //加上锁是为了防止另一个线程很快也调用该方法，导致重复拉取信息。
			if(contacts == null || contacts.isEmpty()) {
				if(callback != null) callback.onError(-1, "contacts is empty, pls check!");
				return;
			}
			// If IMUtil.dealIfNotHasUseridAndAppkeyContact returns false for any contact, the
			// whole batch is abandoned: no entry is marked fetching and the callback is not
			// called.
			for(Iterator<IYWContact> it = contacts.iterator(); it.hasNext();) {
				IYWContact contact = it.next();
				//判断是否有异常数据，有则不拉取
				if(!IMUtil.dealIfNotHasUseridAndAppkeyContact(contact)){
				    return;
				}
			}
			int contactSize = contacts.size();
			for(int i=0;i<contactSize;i++) {
				IYWContact contact = contacts.get(i);
				String uid = contact.getUserId();
				//设置全部未拉取到的值为“正在拉取”状态，防止其他线程重复拉取
				CachedProfile cp = getOrCreateCachedProfile(contact.getAppKey(), uid, "");
				cp.fetchStatus = CachedProfile.Fetch_Status_Fetching;
			}
			final Set<String> fetchedSet = new HashSet<String>();
			mContactService.fetchCrossUserProfile(contacts, new IWxCallback() {
				
				@Override
				public void onSuccess(Object... result) {
					List<YWProfileInfo> profiles = (List<YWProfileInfo>) result[0];
					for(YWProfileInfo p : profiles) {
						// Uses the appkey carried by each returned profile, so replies spanning
						// several apps update the right entries.
						CachedProfile cp = getOrCreateCachedProfile(p.appkey, p.userId, "");
						cp.updateValue(p);
						setProfileOK(cp);
						WxLog.d(TAG, "FetchCrossProfiles success notifyContactProfileUpdate");
						mContactService.updateProfileInfo(p.appkey, cp);
						mContactService.notifyContactProfileUpdate(p.userId, p.appkey);
						// Tracked by userId plus appkey, because the same id may appear under
						// different apps in one cross batch.
						fetchedSet.add(p.userId + p.appkey);
					}
					int contactSize = contacts.size();
					for(int i=0;i<contactSize;i++) {
						IYWContact contact = contacts.get(i);
						String uid = contact.getUserId();
						String appKey = contact.getAppKey();
						if(!fetchedSet.contains(uid + appKey)) {
							CachedProfile cp = getOrCreateCachedProfile(appKey, uid, "");
							if(cp.fetchStatus != CachedProfile.Fetch_Status_FetcheSuccess) {
								setProfileEmptyButOK(cp);
							}
						}
					}
					if(callback != null) callback.onSuccess(profiles);
				}
				
				@Override
				public void onProgress(int progress) {
					if(callback != null) callback.onProgress(progress);
				}
				
				@Override
				public void onError(int code, String info) {
					int contactSize = contacts.size();
					for(int i=0;i<contactSize;i++) {
                        IYWContact contact = contacts.get(i);
						String uid = contact.getUserId();
						String appKey = contact.getAppKey();
						CachedProfile cp = getOrCreateCachedProfile(appKey, uid, "");
                        if(cp.fetchStatus != CachedProfile.Fetch_Status_FetcheSuccess) {
                            setProfileFail(cp);
                        }
					}
					if(callback != null) callback.onError(code, info);
				}
			});
		}
	}
	
	private CachedProfile getOrCreateCachedProfile(String appkey, String userid, String ccode) {
		// Every cache access derives its key the same way, so clearCache and setProfileOld must be
		// given the same ccode used at lookup time to reach the same entry.
		String uid = AccountInfoTools.getLongUserId(appkey, userid);
		String CacheKey = uid + ccode;
		synchronized(mProfileMap) {
			CachedProfile cp = mProfileMap.get(CacheKey);
			if(cp == null) {
				// A new entry starts unfetched with timestamp -1 and stores the short user id as
				// given, not the long one used in the key.
				cp = new CachedProfile(userid, appkey);
				mProfileMap.put(CacheKey, cp);
			}
			return cp;
		}
	}
	
    /**
     * 根据账户信息更新缓存
     */
    public CachedProfile updateCacheProfile(YWProfileInfo profile,String appkey,String ccode){
        CachedProfile insertCachedProfile = getOrCreateCachedProfile(appkey, profile.userId, ccode);
        insertCachedProfile.fetchStatus = CachedProfile.Fetch_Status_Fetching;
        insertCachedProfile.updateValue(profile);
        setProfileOK(insertCachedProfile);
        return insertCachedProfile;
    }
    
	/**
	 * Status codes are compared only for equality; the empty-success code is 5 and the failure
	 * code is 4, so their numeric order carries no meaning.
	 */
	public static class CachedProfile extends YWProfileInfo {
		public static final int Fetch_Status_UnFetched = 1;   //未拉取
		public static final int Fetch_Status_Fetching = 2; //正在拉取 fetching
		public static final int Fetch_Status_FetcheSuccess = 3;    //拉取成功 fetchOK
		public static final int Fetch_Status_FetcheSuccessButEmpty = 5;  //拉取成功但是用户信息全是空的
        public static final int Fetch_Status_FetchFailed = 4;   //某次拉取失败
		
		public int fetchStatus = Fetch_Status_UnFetched;
		/**
		 * With -1, now minus the timestamp is always larger than the gap, so an entry never
		 * updated or reset by setProfileOld counts as stale.
		 */
		public long updateTimeStamp=-1L;  //最后一次更新时间
		
		public CachedProfile(String userid, String appkey) {
			super(userid, appkey);
		}
	}
    
    /**
     * An immutable snapshot of id, nick, icon and appkey taken at construction; later cache
     * updates are not reflected in an existing instance.
     */
    public static class UserInfo implements IYWContact {
        
        private String mUserId;
        private String mUserNick;
        private String mAvatarPath;
        private String mAppkey;
        
        public UserInfo(String userId, String appkey, String userNick, String avatarPath) {
            super();
            mUserId = userId;
            mAppkey = appkey;
            mUserNick = userNick;
            mAvatarPath = avatarPath;
        }
        
        public UserInfo(YWProfileInfo p) {
            mUserId = p.userId;
            mUserNick = p.nick;
            mAvatarPath = p.icon;
            mAppkey = p.appkey;
        }

        @Override
        public String getUserId() {
            return mUserId;
        }

        @Override
        public String getAppKey() {
            return mAppkey;
        }

        @Override
        public String getAvatarPath() {
            return mAvatarPath;
        }

        @Override
        public String getShowName() {
            return mUserNick;
        }
        
    }
    
    public IYWContactProfileCallback getDefaultProfileCallback() {
        return mDefaultProfileCallback;
    }
    
    /**
     * Removing the entry means the next lookup creates a fresh unfetched one. A pending
     * single-user fetch still writes into the removed object, while batch callbacks look the entry
     * up again and put a new one back in the map.
     */
    public void clearCache(String userId, String appkey,String ccode) {
    	String uid = AccountInfoTools.getLongUserId(appkey, userId);
		String CacheKey = uid + ccode;
        synchronized(mProfileMap) {
            mProfileMap.remove(CacheKey);
        }
    }
    
    public void clearAllCache() {
        synchronized(mProfileMap) {
            mProfileMap.clear();
        }
    }
    
    /**
     * Resolves contacts with the instance appkey and no ccode, so it always uses the
     * contact-service fetch. It returns null until a profile with a nick is cached, and offers no
     * profile activity.
     */
    private IYWContactProfileCallback mDefaultProfileCallback = new IYWContactProfileCallback() {
        
        @Override
        public Intent onShowProfileActivity(String userId) {
            return null;
        }
        
        @Override
        public IYWContact onFetchContactInfo(String userid) {
            YWProfileCallbackParam param = new YWProfileCallbackParam(userid, mAppKey);
            YWProfileInfo p = getProfileInfo(param);
            if(p != null) {
                return new UserInfo(userid, mAppKey, p.nick, p.icon);
            }
            return null;
        }
        
    };

    /**
     * Cross-app counterpart that resolves with the appkey passed in. updateContactInfo does
     * nothing and no profile activity is offered.
     */
    private IYWCrossContactProfileCallback mDefaultCrossProfileCallback =new IYWCrossContactProfileCallback() {

        @Override
        public Intent onShowProfileActivity(String userId, String appKey) {
            return null;
        }

        @Override
        public void updateContactInfo(Contact contact) {
            
        }

        @Override
        public IYWContact onFetchContactInfo(String userid, String appkey) {
            YWProfileCallbackParam param = new YWProfileCallbackParam(userid, appkey);
            YWProfileInfo p = getProfileInfo(param);
            if (p != null) {
                return new UserInfo(userid, appkey, p.nick,
                        p.icon);
            }
            return null;
        }
    };
    
    public IYWCrossContactProfileCallback getDefaultCrossProfileCallback() {
        return mDefaultCrossProfileCallback;
    }
    
    /**
     * Keeps the caller's ccode, so a numeric user id can take the tribe fetch path, but the
     * returned contact is labelled with the instance appkey rather than param.appkey.
     */
    public IYWContact fetchAmpTribeMemberInfo(YWProfileCallbackParam param){
        YWProfileInfo profileInfo = getProfileInfo(param);
        if(profileInfo != null){
            return new UserInfo(param.userid, 
                    mAppKey, profileInfo.nick,
                    profileInfo.icon);
        }
        return null;
    }
    
    
    /**
     * 当前用户信息是否已经获取
     */
	private boolean profileReady(CachedProfile p) {
		return p.fetchStatus == CachedProfile.Fetch_Status_FetcheSuccess;
	}
	/**
	 * 当前获取的用户信息是否过期
	 *
	 * @return true表示用户信息没有过期。
	 */
	private boolean profileOK(CachedProfile p) {
		return p.fetchStatus == CachedProfile.Fetch_Status_FetcheSuccess
				&& (System.currentTimeMillis() - p.updateTimeStamp) < PROFILE_REUPDATE_GAP_MS;
	}
	/**
	 * 拉取成功但用户信息为空，且尚未到再拉取间隔
	 */
	private boolean profileEmptyButOK(CachedProfile p) {
	    return p.fetchStatus == CachedProfile.Fetch_Status_FetcheSuccessButEmpty
	            && (System.currentTimeMillis() - p.updateTimeStamp) < PROFILE_EMPTY_REUPDATE_GAP_MS;
	}
	
	private void setProfileOK(CachedProfile p) {
		p.fetchStatus = CachedProfile.Fetch_Status_FetcheSuccess;
		p.updateTimeStamp = System.currentTimeMillis();
	}
	
	private void setProfileEmptyButOK(CachedProfile p) {
        p.fetchStatus = CachedProfile.Fetch_Status_FetcheSuccessButEmpty;
        p.updateTimeStamp = System.currentTimeMillis();
    }
	
    /**
     * The failed status is not checked by profileReady or profileEmptyButOK, so the stored
     * timestamp adds no delay and the next lookup refetches at once.
     */
    private void setProfileFail(CachedProfile cp) {
        cp.fetchStatus = CachedProfile.Fetch_Status_FetchFailed;
        cp.updateTimeStamp = System.currentTimeMillis();
    }

	/**
	 * Resetting only the timestamp keeps the success status and cached nick, so lookups keep
	 * returning the old data while starting a refetch.
	 */
	public void setProfileOld(String userId,String appKey,String ccode) {
		String uid = AccountInfoTools.getLongUserId(appKey, userId);
		String key = uid + ccode;
		synchronized (mProfileMap) {
			CachedProfile cp = mProfileMap.get(key);
			if(cp != null) {
				cp.updateTimeStamp = -1;
			} else {
				mProfileMap.remove(key);
			}
		}
	}
}
