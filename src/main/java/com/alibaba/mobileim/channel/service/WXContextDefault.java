/*
 * Holds the per-account session state for the IM channel: online state, login and cloud tokens,
 * sign values, ids and a corrected server clock. Server time is kept as an anchor pair: the last
 * server timestamp and the device's elapsed-realtime reading taken when it was set. getServerTime
 * extrapolates from that pair. When the wall clock runs ahead of the estimate, getServerTime
 * triggers updateServerTime, which asks SocketChannel for the real time and feeds the answer back
 * through setServerTime. Login state is not stored here; it is read from InetIO by account.
 */
package com.alibaba.mobileim.channel.service;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.B2BConstant;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.xplugin.tcms.TcmsOperWrapper;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.IMPrefsTools;

import java.io.Serializable;

public class WXContextDefault implements IEgoAccount, Serializable{

	private static final long serialVersionUID = 2102447472913923488L;
	
	private static final String TAG = "WXContextDefault";
    private byte mLoginType = WXType.WXOnlineState.offline.getValue();         //登录方式（上线，忙碌，离开）
    private byte mLastOnlineState = WXType.WXOnlineState.offline.getValue();
    private String mLoginToken = "";           //登录Token
    private String mAccount;
    /**
     * 由账号转换得到的loginId
     */
    private String mLoginId;
    private String mId;
    private long mServerTime;
    /**
     * The last time a wrong server time was counted is restored from prefs. The once-per-hour
     * counting limit in getServerTime therefore also holds across restarts.
     */
    private long mLastCountTime = IMPrefsTools.getLongPrefs(IMChannel.getApplication(), "ServerTime", 0L);
    
    private String mWebTokenNew;
    
    private String mCloudToken;

    private long mCloudGetQStatBTime;
    /**
     * 是否开启了云旺服务
     */
    private boolean mIsCloudOpened;

    private long mCloudExpire;

    private long mClientLocalTime;

    public long getCloudTokenTime() {
        return mCloudTokenTime;
    }

    public void setCloudTokenTime(long mCloudTokenTime) {
        this.mCloudTokenTime = mCloudTokenTime;
    }

    private long mCloudTokenTime;

    private String mCloudUniqKey;
    
    private String mSignKey;
    private String mSignValue;
    /**
     * Transient, so it is not serialized and is null on a deserialized copy until setAuthUrl is
     * called again.
     */
    private transient String mAuthUrl;
    
    /**
     * Public and mutable; nothing in this class reads it.
     */
    public IChannelListener mChannelListener;
    public int mAppId;
    private String mDisplayNick;
    WXContextDefault(String account) {
        if(TextUtils.isEmpty(account)){
            throw new WXRuntimeException("try to get a empty account's WXContext!");
        }
        if(mAccount!=null && !mAccount.equals(account)){
            WxLog.e("WxContext", "account not equal2 old = "+mAccount+" new = "+account, new RuntimeException());
        }
        mAccount = account;
        mLoginId = B2BConstant.getLoginId(account);
        
        WxLog.i(TAG, "account = "+mAccount+", loginId = "+mLoginId);
        
        // Seeds the clock anchor with the device wall clock. Because mServerTime starts at 0, the
        // change check in setServerTime always passes here. HOUR and TIME_GAP are instance
        // initializers, so they are already set when this runs even though they are declared
        // later.
        setServerTime(System.currentTimeMillis());//default
    }

    @Override
    public byte getLastOnlineState() {
        return mLastOnlineState;
    }

    @Override
    public byte getOnlineState() {
        return mLoginType;
    }

    @Override
    public void setOnlineState(byte state) {
        // Keeps exactly one step of history: after setting A then B, getLastOnlineState returns A
        // and getOnlineState returns B.
        mLastOnlineState = mLoginType;
        mLoginType = state;
    }
    
    public int getLoginState(){
    	return InetIO.getInstance().getLoginState(mAccount);
    }
    
    @Override
    public boolean isLoginSuccess(){
    	 return (InetIO.getInstance().getLoginState(mAccount)==com.alibaba.mobileim.channel.constant.WXType.WXLoginState.success.getValue());
    }

    @Override
    public String getAccount() {
        return mAccount;
    }

    public String getLoginToken() {
        return mLoginToken;
    }

    public void setLoginToken(String loginToken) {
        mLoginToken = loginToken;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
    	WxLog.d(TAG, "setId:"+id);
        mId = id;
    }

    @Override
    public String getWebToken() {
        // Always returns an empty string; the value stored by setWebTokenNew is read through
        // getWebTokenNew instead.
        return "";
    }

    @Override
    public void setWebTokenNew(String webtoken) {
        mWebTokenNew = webtoken;
    }
    
    //鉴权Url
    @Override
    public String getAuthUrl(){
    	return mAuthUrl;
    }
    
    public void setAuthUrl(String authurl){

    	this.mAuthUrl = authurl;
    }

    public long getServerTime() {
    	// Estimate = anchored server time + ms elapsed on the monotonic clock since anchoring.
    	// Example: anchored at 1,000,000 when elapsedRealtime was 5,000; at elapsed 8,000 the
    	// estimate is 1,003,000.
    	long time = mServerTime + (SystemClock.elapsedRealtime() - mClientLocalTime);
    	long curTime = System.currentTimeMillis();
    	// Only a wall clock more than 60,000 ms ahead of the estimate triggers this. A wall clock
    	// behind the estimate does not.
    	if(curTime - time > TIME_GAP) {
    		// Limits the WrongServerTime counter to one commit per hour and persists the time of
    		// the last commit.
    		if(curTime - mLastCountTime > HOUR) {
	    		AppMonitorWrapper.counterCommit("Time", "WrongServerTime", getId(), 1.0);
	    		mLastCountTime = curTime;
	    		IMPrefsTools.setLongPrefs(IMChannel.getApplication(), "ServerTime", mLastCountTime);
    		}
	    	// 更新服务器时间
	    	updateServerTime();
    	}
    	
    	//手机时间可能变化，若是，返回系统时间
    	long curElapsedTime = SystemClock.elapsedRealtime();
    	// Falls back to the wall clock when the anchor is unset (either value 0) or
    	// elapsedRealtime has not advanced past the anchor, for example after a reboot reset the
    	// monotonic clock.
    	if(curElapsedTime > mClientLocalTime && mServerTime != 0 && mClientLocalTime != 0)
    		return time;
    	else
    		return System.currentTimeMillis();
    }
    
    public void setServerTime(long serverTime){
    	// Unchanged values are ignored, so the anchor, the Tcms update and the WrongLocalTime
    	// check only run on a real change.
    	if(this.mServerTime != serverTime){
	        this.mServerTime = serverTime;
	        // Re-anchors the monotonic reading to now, so later estimates count elapsed time from
	        // this server value.
	        setClientLocalTime(SystemClock.elapsedRealtime());
			TcmsOperWrapper.updateServerTimeToTcms(serverTime);
	        WxLog.d(TAG, "setServerTime, mServerTime = "+this.mServerTime);
	        long curTime = System.currentTimeMillis();
	        // Counts a WrongLocalTime event when the device wall clock differs from the new server
	        // time by more than 60 seconds in either direction.
	        if(Math.abs(curTime - serverTime) > TIME_GAP) {  
	        	AppMonitorWrapper.counterCommit("Time", "WrongLocalTime", getId(), 1.0);
	        }
    	}
    }
    
    //本地时间超出推算的服务器时间1分钟以上时调用，每小时最多请求一次
    public void updateServerTime() {
    	long lastGetServerTime = IMPrefsTools.getLongPrefs(IMChannel.getApplication(), "LAST_GET_SERVER_TIME", 0);
    	// Skips the request when the last attempt, successful or not, is under an hour old, unless
    	// IMChannel.DEBUG is set. The timestamp lives in prefs, so the limit survives restarts.
    	if(((System.currentTimeMillis() - lastGetServerTime) <= HOUR) && !IMChannel.DEBUG)
    		return;
    	// Prevents overlapping requests; the flag is cleared in both onSuccess and onError.
    	if(isUpdatingServerTime)
    		return;
    	isUpdatingServerTime = true;
    	final long queryStart = SystemClock.elapsedRealtime();
    	SocketChannel.getInstance().getServerTime(this, new IWxCallback(){

			@Override
			public void onSuccess(Object... result) {
				long callTime = SystemClock.elapsedRealtime();
				try{
					isUpdatingServerTime = false;
					// 更新本地时间，和时间校准
					long serverTime = ((Long)result[0]).longValue();
					WxLog.d(TAG, "updateServerTime success, serverTime = "+serverTime);
					// A zero reply is not applied, but the attempt is still recorded below so the
					// hourly limit applies.
					if (serverTime != 0){
						long timeConsuming = callTime - queryStart;
						// Adds half the round trip, treating the server stamp as taken at the
						// midpoint. Example: 400 ms between query and reply adds 200 ms.
						serverTime = serverTime + timeConsuming / 2L;
						setServerTime(serverTime);
					}
					IMPrefsTools.setLongPrefs(IMChannel.getApplication(), "LAST_GET_SERVER_TIME", System.currentTimeMillis());
				}catch(Exception e){
					WxLog.e(TAG, "updateServerTime error", e);
				}
			}

			@Override
			public void onError(int code, String info) {
				IMPrefsTools.setLongPrefs(IMChannel.getApplication(), "LAST_GET_SERVER_TIME", System.currentTimeMillis());
				isUpdatingServerTime = false;
				WxLog.e(TAG, "updateServerTime error, code = "+code+", info = "+info);
			}

			@Override
			public void onProgress(int progress) {}	
    	}, 10 );
    }

    public void setClientLocalTime(long clientLocalTime) {
        mClientLocalTime = clientLocalTime;
    }

    public String getWebTokenNew() {
        return mWebTokenNew;
    }

    public String getCloudUniqKey() {
        return mCloudUniqKey;
    }

    public void setCloudUniqKey(String cloudUniqKey) {
        mCloudUniqKey =  cloudUniqKey;
    }

    @Override
    public String getCloudToken() {
        return mCloudToken;
    }

    @Override
    public void setCloudToken(String getCloudToken) {
        mCloudToken =  getCloudToken;
    }

    @Override
    public long getCloudGetQStatBTime() {
        return mCloudGetQStatBTime;
    }

    @Override
    public void setCloudGetQStatBTime(long getQStatBTime) {
        mCloudGetQStatBTime = getQStatBTime;
    }

    @Override
    public boolean isCloudOpened() {
        return mIsCloudOpened;
    }

    @Override
    public void setCloudIsOpened(boolean isOpened) {
        mIsCloudOpened = isOpened;
    }

    public long getCloudExpire() {
        return mCloudExpire;
    }

    public void setCloudExpire(long cloudExpire) {
        mCloudExpire = cloudExpire;
    }



	/**
	 * 当企业绑定手机成功后更新WXContext
	 * @param newTokenKey
	 */
	public void updateTokenAfterBindPhone(String newTokenKey) {
	    setLoginToken(newTokenKey);
	}
	
	/**
	 * 从 DB 恢复 token
	 * @param token
	 */
	public void restoreTokenFromDB(String token){
	    // Writes the field directly, the same effect as setLoginToken.
	    this.mLoginToken = token;
	}

	public String getSignValue() {
		return mSignValue;
	}

	public String getSignKey() {
		return mSignKey;
	}

	/**
	 * Key and value are always set together.
	 */
	public void setSignWebToken(String signKey, String signValue) {
		mSignKey = signKey;
		mSignValue = signValue;
	}
	
	private boolean isUpdatingServerTime;
	private final long HOUR = 60 *60 * 1000; 	
	private final long TIME_GAP = 60 * 1000;

	public String getLoginId(){
		// Falls back to the raw account when B2BConstant.getLoginId produced null or empty.
		if(!TextUtils.isEmpty(mLoginId))
			return mLoginId;
		return getAccount();
	}

	public String getDisplayNick() {
		return mDisplayNick;
	}

	public void setDisplayNick(String display_nick) {
		this.mDisplayNick = display_nick;
	}
	
}
