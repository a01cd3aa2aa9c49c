/*
 * Opens a feedback chat for the conversation id in the launching intent and logs in first when
 * needed. If the SDK already holds a login account, the first account's IM kit opens the chat at
 * once and the activity finishes. Otherwise an anonymous account is taken from local storage or
 * requested from the server, then logged in with the anonymous password type, and the chat opens
 * on success. Outcomes are reported through the static FeedbackAPI.sActivityLoginCallback, which
 * is cleared after each report. mUid, mPw and mIMKit are set along this path and read by the login
 * callbacks and by startChattingActivity.
 */
package com.alibaba.mobileim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.alibaba.mobileim.FeedbackAPI;
import com.alibaba.mobileim.login.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.xplugin.support.CreatorUtil;
import com.alibaba.mobileim.xplugin.support.IXDeviceInfoHelper;
import com.alibaba.sdk.android.support.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActvity extends IMBaseActivity{
	
	
	private YWIMKit mIMKit;
	private Intent mActIntent;
	private static final String TAG = "Feedback";
	/**
	 * Anonymous credentials stored by doAnnoyLogin. mLogoutCallback reads them back to log in
	 * again.
	 */
	private String mUid,mPw;
	/**
	 * Created during field initialization on the main thread, so posted runnables run there. That
	 * lets network callbacks safely finish the activity or show toasts.
	 */
	private Handler mHandler = new Handler();
	private IXDeviceInfoHelper deviceInfoHelper = CreatorUtil.createDeviceInfoHelper();
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// A window feature must be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		//已有登录账号则直接打开会话，否则匿名登录
		List<String> list = YWAPI.getLoginAccountList();
		mActIntent = getIntent();
		// When several accounts are logged in, only the first one in the list is used.
		if(list!=null&&list.size()>0){	
			String userId=list.get(0);	
			mIMKit = YWAPI.getIMKitInstance(userId);
			startChattingActivity();
			if(FeedbackAPI.sActivityLoginCallback!=null){
				FeedbackAPI.sActivityLoginCallback.onSuccess();
				FeedbackAPI.sActivityLoginCallback = null;
			}
			// finish only schedules the end of the activity, so the layout below is still set
			// afterwards.
			finish();
		}
		else{
			annoyLogin();
		}
		
		// If the layout fails to inflate, the activity ends instead of crashing.
		try{
			this.setContentView(R.layout.aliwx_feedback);
		}catch(Throwable e){
			finish();
		}
	}
	
	private void annoyLogin(){
		String[] account = AccountInfoTools.getAnnoyAccount();
		// Cached credentials are used only when exactly two non-empty strings are stored, the user
		// id followed by the password. Otherwise a new account is requested.
		if (account == null || account.length !=2 || TextUtils.isEmpty(account[0]) || TextUtils.isEmpty(account[1])) {
			Map<String, String> param = new HashMap<String,String>();
			param.put("prefix", AccountInfoTools.getPrefix(YWAPI.getAppKey()));
			if(deviceInfoHelper != null){
				Map<String,String> deviceinfMap = deviceInfoHelper.getLoginDeviceInfo(IMChannel.getApplication());
				// Device info entries are copied into a JSON object, whose string is sent as the
				// "deviceinfo" parameter. A failing entry is skipped, and the remaining entries
				// are kept.
				Set<Entry<String, String>> set = deviceinfMap.entrySet();
				Iterator<Entry<String, String>> it = set.iterator();
				JSONObject dinfoObj = new JSONObject();
				while(it.hasNext()){
					Entry<String, String> entity = it.next();
					try {
						dinfoObj.put(entity.getKey(),entity.getValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				param.put("deviceinfo", dinfoObj.toString());
			}
			IWxCallback callback = new IWxCallback() {
				
				@Override
				public void onSuccess(Object... result) {
					// An empty result, or one whose first element is not a String, returns
					// silently and reports nothing to sActivityLoginCallback.
					if (result == null || result.length <= 0) {
						return;
					}
			        if(result[0] instanceof String){
			        	String resultStr = (String) result[0];
			            try {
							JSONObject jsonObj = new JSONObject(resultStr);
							int retCode = jsonObj.optInt("retcode");
							// A retcode of 0 saves userid and password for later launches and then
							// logs in. Any other code, or unparsable JSON, falls through to
							// onError(0, "").
							if (retCode == 0) {
								String uid = jsonObj.optString("userid");
								String pwd = jsonObj.optString("password");
								
								AccountInfoTools.saveAnnoyAccount(uid, pwd);
								doAnnoyLogin(uid,pwd);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
			            onError(0, "");
			        }
				}
				@Override
				public void onError(int errCode, String description) {
					// Codes below 100, including the 0 passed from onSuccess, are reported as 1008
					// with the aliwx_get_annoy_err_net text. All others are reported as 1009 with
					// the aliwx_get_annoy_err_server text.
					if(FeedbackAPI.sActivityLoginCallback != null && errCode < 100){
						FeedbackAPI.sActivityLoginCallback.onError(1008, FeedbackActvity.this.getString(R.string.aliwx_get_annoy_err_net));
						FeedbackAPI.sActivityLoginCallback = null;
					}else if(FeedbackAPI.sActivityLoginCallback != null){
						FeedbackAPI.sActivityLoginCallback.onError(1009, FeedbackActvity.this.getString(R.string.aliwx_get_annoy_err_server));
						FeedbackAPI.sActivityLoginCallback = null;
					}
				}
				@Override
				public void onProgress(int progress) {
					
				}
			};
			String domain = HttpChannel.getAnnoyDomain();
			HttpChannel.getInstance().asyncPostRequest(domain+"openim/getanonymous",param, callback);
		}
		else{
			doAnnoyLogin(account[0], account[1]);
	    }
	}
	private void doAnnoyLogin(String uid,String pwd){
		mUid = uid;
		mPw = pwd;
		// An empty uid shows a login-failed toast and finishes on the main thread. optString
		// returns an empty string when the server reply lacks userid, so that case lands here too.
		if(TextUtils.isEmpty(mUid)){
			mHandler.post(new Runnable() {				
				@Override
				public void run() {
					Toast.makeText(FeedbackActvity.this, FeedbackActvity.this.getString(R.string.aliyw_common_login_failed), Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}else{
			
			// The kit and the login parameter both use the short form of uid from
			// AccountUtils.getShortSnick, together with the feedback app key.
			mIMKit = YWAPI.getIMKitInstance(AccountUtils.getShortSnick(mUid), FeedbackAPI.getFeedbackAppkey());
			IYWLoginService loginService = mIMKit.getLoginService();	
			YWLoginParam loginParam = YWLoginParam.createLoginParam(AccountUtils.getShortSnick(mUid), mPw);
			if(deviceInfoHelper != null){
				Map<String,String> deviceinfMap = deviceInfoHelper.getLoginDeviceInfo(IMChannel.getApplication());
				Set<Entry<String, String>> set = deviceinfMap.entrySet();
				Iterator<Entry<String, String>> it = set.iterator();
				JSONObject dinfoObj = new JSONObject();
				// Unlike annoyLogin, a single JSONException here drops all device info, because
				// attrs are set only after the whole loop completes.
				try {
					while(it.hasNext()){
						Entry<String, String> entity = it.next();
						dinfoObj.put(entity.getKey(),entity.getValue());
					}
					Map<String, String> attr = new HashMap<String,String>();
					attr.put("deviceinfo", dinfoObj.toString());
					loginParam.setAttrs(attr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			loginParam.setPwdType(YWPwdType.annoy);
			WxLog.d("Annoy","uid:"+mUid);
			loginService.login(loginParam, mloginCallback);
		}
	}
	
	private IWxCallback mloginCallback = new IWxCallback() {

		@Override
		public void onSuccess(Object... result) {
			WxLog.d("test", "FeedbackActvity login success");
			startChattingActivity();
			finish();
		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onError(final int errCode, final String description) {
			Log.e(TAG, "code:"+errCode+" "+description);
			// Error mapping works as follows: -2 becomes 1006 with the aliwx_init_err_timeout
			// text, and positive codes pass through unchanged. Zero and other negatives become
			// 1005 with the aliwx_init_err_net text.
			if(errCode == -2){
				if(FeedbackAPI.sActivityLoginCallback != null){
					FeedbackAPI.sActivityLoginCallback.onError(1006, FeedbackActvity.this.getString(R.string.aliwx_init_err_timeout));
					FeedbackAPI.sActivityLoginCallback = null;
				}
			}else if(errCode>0){
				if(FeedbackAPI.sActivityLoginCallback!=null){
					FeedbackAPI.sActivityLoginCallback.onError(errCode, description);
					FeedbackAPI.sActivityLoginCallback = null;
				}
			}else{
				if(FeedbackAPI.sActivityLoginCallback != null){
					FeedbackAPI.sActivityLoginCallback.onError(1005, FeedbackActvity.this.getString(R.string.aliwx_init_err_net));
					FeedbackAPI.sActivityLoginCallback = null;
				}
			}
			// finish is posted through mHandler so that it runs on the main thread, whatever
			// thread delivered the error.
			mHandler.post(new Runnable() {					
				@Override
				public void run() {
					finish();					
				}
			});	
		}
	};
	
	
	/**
	 * After a logout, logs in again with the stored anonymous credentials. An empty mUid is routed
	 * to onError, which shows a login-failed toast and finishes.
	 */
	private IWxCallback mLogoutCallback = new IWxCallback() {
		
		@Override
		public void onSuccess(Object... result) {
			if(TextUtils.isEmpty(mUid)){
				onError(0, "");
			}
			else{
				IYWLoginService loginService = YWAPI.getIMKitInstance(AccountUtils.getShortSnick(mUid), FeedbackAPI.getFeedbackAppkey()).getLoginService();
				YWLoginParam loginParam = YWLoginParam.createLoginParam(AccountUtils.getShortSnick(mUid), mPw);
				if(deviceInfoHelper != null){
					Map<String,String> deviceinfMap = deviceInfoHelper.getLoginDeviceInfo(IMChannel.getApplication());
					Set<Entry<String, String>> set = deviceinfMap.entrySet();
					Iterator<Entry<String, String>> it = set.iterator();
					JSONObject dinfoObj = new JSONObject();
					try {
						while(it.hasNext()){
							Entry<String, String> entity = it.next();
							dinfoObj.put(entity.getKey(),entity.getValue());
						}
						Map<String, String> attr = new HashMap<String,String>();
						attr.put("deviceinfo", dinfoObj.toString());
						loginParam.setAttrs(attr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loginParam.setPwdType(YWPwdType.annoy);
	            WxLog.d("Annoy","uid:"+mUid);
				loginService.login(loginParam, mloginCallback);
			}
		}
		
		@Override
		public void onProgress(int progress) {
			
		}
		
		@Override
		public void onError(int code, String info) {
			WxLog.d("test", "FeedbackActvity logout fail");
			mHandler.post(new Runnable() {				
				@Override
				public void run() {
					IMNotificationUtils.getInstance().showToast(FeedbackActvity.this.getString(R.string.aliyw_common_login_failed), FeedbackActvity.this);
					FeedbackActvity.this.finish();
				}
			});
			
		}
	};
	
	
	
	private void startChattingActivity() {
		// The same conversation id extra supplies both the short target id, through getShortSnick,
		// and the app key, through getAppkeyFromUserId.
		String conversationId = mActIntent.getStringExtra("conversationId");
		Intent intent = mIMKit.getChattingActivityIntent(AccountUtils.getShortSnick(conversationId),AccountInfoTools.getAppkeyFromUserId(conversationId));
		startActivity(intent);
	}
}
