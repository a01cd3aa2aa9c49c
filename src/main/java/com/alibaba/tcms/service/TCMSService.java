/*
 * Runs the push channel as an intent service and dispatches commands that other components send to
 * it. onCreate first asks SysUtil.isTired whether to hold back; if so, it arms an alarm and skips
 * setup, and mWeary makes onHandleIntentImpl drop most commands until a clearWearyCheck command
 * arrives. Otherwise initService, guarded by mInit, does a one-time setup: it wires TCMPushIO
 * callbacks, network callbacks and a heartbeat receiver, and posts all their work onto the handler
 * from LocalHandlerManager. Each incoming intent carries either a plain action string or a
 * "command" extra holding a URI. sUriMatcher turns that URI into a code, which is handled inline
 * or by the Action stored in processors, and the Action replies through a ResultReceiver.
 */
package com.alibaba.tcms.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.DefaultClientManager;
import com.alibaba.tcms.PushDataListener;
import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.TCMSErrorInfo;
import com.alibaba.tcms.TCMSStatusManager;
import com.alibaba.tcms.VConnManager;
import com.alibaba.tcms.WakeupAlarmManager;
import com.alibaba.tcms.action.Action;
import com.alibaba.tcms.action.AppStatusAction;
import com.alibaba.tcms.action.BindAliasAction;
import com.alibaba.tcms.action.ClientIdAction;
import com.alibaba.tcms.action.FileLogUploadAction;
import com.alibaba.tcms.action.GetChannelNoAction;
import com.alibaba.tcms.action.ServiceTimeAction;
import com.alibaba.tcms.action.SetDebugAction;
import com.alibaba.tcms.action.SwitchEnvAction;
import com.alibaba.tcms.action.TagAction;
import com.alibaba.tcms.action.TagUnsetAction;
import com.alibaba.tcms.action.TrafficStaAction;
import com.alibaba.tcms.action.UnRegClientIdAction;
import com.alibaba.tcms.action.UnbindAliasAction;
import com.alibaba.tcms.action.UpdateDeviceTokenAction;
import com.alibaba.tcms.client.SDKHelper;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.env.TcmsEnvType;
import com.alibaba.tcms.heart.HeartbeatManager;
import com.alibaba.tcms.network.CommuType;
import com.alibaba.tcms.network.NetworkChangedListener;
import com.alibaba.tcms.network.NetworkManager;
import com.alibaba.tcms.notice.NoticeConfigCenter;
import com.alibaba.tcms.track.CrashHandler;
import com.alibaba.tcms.track.EventTrackManager;
import com.alibaba.tcms.track.SdkBaseInfoHelper;
import com.alibaba.tcms.util.PhoneState;
import com.alibaba.tcms.utils.TcmsConnectionModeManager;
import com.alibaba.tcms.utils.TcmsTimeUtils;
import com.alibaba.tcms.utils.XPushMsgManager;
import com.alibaba.tcms.xpushmodel.XPushMsgStatisticDataManager;
import com.alibaba.util.CpuSleepManager;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.store.PersistManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.track.SysMonitorManager;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.EMUICheckUtil;
import com.alibaba.wxlib.util.MIUICheckUtil;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.wxlib.util.SysUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TCMSService extends TCMSIntentService {
	/**
	 * These codes are what sUriMatcher returns for each xpush path and are also the keys of
	 * processors, so each must stay distinct; a repeated value would make one HashMap entry
	 * overwrite another.
	 */
	private static final int UPDATE_DEVICE_TOKEN_CODE = 33;
	private static final int GET_CHANNEL_NO_CODE = 32;
	private static final int SERVICE_FILE_LOG_UPLOAD_CODE = 15;		//上传tlog日志
	private static final int SERVICE_SETDEBUG_CODE = 14;				//打开/关闭debug模式
	private static final int SERVICE_UNBIND_ALIAS_CODE = 13;    //反绑定
	private static final int SERVICE_BIND_ALIAS_CODE = 12; //用户绑定

	private static final int SERVICE_USER_TRACK_CODE = 11;

	private static final int SERVICE_SWITCH_ENV_CODE = 10;
	private  static final int SERVICE_GET_SERVICE_CONNECT_STATUS_CODE = 9; //tcms connection status
	private static final int SERVICE_NOTIFY_CLEAR_WEARYCHECK_CODE =30; //clear weary check;
	private static final int SERVICE_DUMP_CODE = 31;
	private static final int SERVICE_SETAPPSTAUTS_CODE = 5;
	private static final int SERVICE_UNSET_TAG_CODE = 7;
	private static final int SERVICE_GET_SERVICE_TIME_CODE = 8; //server timestamp
	private static final int SERVICE_START_CODE = 1;
	private static final int SERVICE_STOP_CODE =2;
	private static final int SERVICE_SETTAGS_CODE =4;
	private static final int SERVICE_UNREGCLIENT_CODE = 6;
	private static final int SERVICE_GETCLIENTID_CODE = 3;
	private static final int GET_SEND_BYTE_CODE = 34;
	
	private static final int GET_REC_BYTE_CODE = 35;
	private static final int GET_TOTAL_BYTE_CODE = 36;
	
	private static final int SWITCH_TCMS_COON_IP_CODE = 37;
	
	private static final int START_PUSH_CODE = 38;
	private static final int STOP_PUSH_CODE = 39;
	
	private static final String TAG = "TCMSService";
	
	private static final String XPUSH = "xpush";
	/**
	 * Extra keys that doLogEvent reads from a userTrackEvent intent; every extra whose key is not
	 * in LOG_ARGS_SET is copied into the event's properties.
	 */
	private static final String LOG_TYPE = "log_type"; //事件类型
	private static final String LOG_WITH_REPORT = "log_with_report"; //是否及时上传
	private static final String LOG_COMMAND = "command";
	private static final String LOG_EVENT_ID = "log_event_id";
	private static final String LOG_PAGE = "log_page";
	private static final String LOG_ARG1 = "log_arg1";
	private static final String LOG_ARG2 = "log_arg2";
	private static final String LOG_ARG3 = "log_arg3";
	private static final String LOG_APPKEY = "log_appkey";
	
	private static Set<String> LOG_ARGS_SET = new HashSet<String>();

	/**
	 * Set in onCreate and again in initService; getAppContext returns null until the first
	 * onCreate has run.
	 */
	private static Context sContext;
	/**
	 * Set only by the serviceStop command; onDestroy then stops push and monitor and ends the
	 * process with System.exit.
	 */
	private boolean userQuit; // 是否用户主动选择退出
	
	/**
	 * Filled by a "send_app_cid" intent and passed with every push-arrival event; it stays null
	 * until that intent arrives.
	 */
	private String appCid = null;

	/**
	 * Overwritten by each "UpdateServerTime" intent; it becomes 0 when the extra is missing.
	 */
	public static int sServerTimeOffset = 0;
	
	public static Context getAppContext() {
		return sContext;
	}

	/**
	 * Paths that are not registered below make match return NO_MATCH (-1), and onHandleIntentImpl
	 * drops the command.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
        sUriMatcher.addURI(XPUSH, "serviceStart", SERVICE_START_CODE);
        sUriMatcher.addURI(XPUSH, "serviceStop", SERVICE_STOP_CODE);
        sUriMatcher.addURI(XPUSH, "getClientId", SERVICE_GETCLIENTID_CODE);
        sUriMatcher.addURI(XPUSH, "setTags", SERVICE_SETTAGS_CODE);
        sUriMatcher.addURI(XPUSH, "setAppStauts", SERVICE_SETAPPSTAUTS_CODE);
        sUriMatcher.addURI(XPUSH, "unregClientId", SERVICE_UNREGCLIENT_CODE);
        sUriMatcher.addURI(XPUSH, "unsetTag", SERVICE_UNSET_TAG_CODE);
        sUriMatcher.addURI(XPUSH, "getServiceTime", SERVICE_GET_SERVICE_TIME_CODE);
        sUriMatcher.addURI(XPUSH, "getConnectStatus", SERVICE_GET_SERVICE_CONNECT_STATUS_CODE);
        sUriMatcher.addURI(XPUSH, "switchEnv", SERVICE_SWITCH_ENV_CODE);
        sUriMatcher.addURI(XPUSH, "userTrackEvent", SERVICE_USER_TRACK_CODE);
        sUriMatcher.addURI(XPUSH, "bindAlias",SERVICE_BIND_ALIAS_CODE);
        sUriMatcher.addURI(XPUSH,"unbindAlias",SERVICE_UNBIND_ALIAS_CODE);
		sUriMatcher.addURI(XPUSH, "setDebug", SERVICE_SETDEBUG_CODE);
		sUriMatcher.addURI(XPUSH, "fileLogUpload", SERVICE_FILE_LOG_UPLOAD_CODE);
		sUriMatcher.addURI(XPUSH, "clearWearyCheck", SERVICE_NOTIFY_CLEAR_WEARYCHECK_CODE);
		sUriMatcher.addURI(XPUSH, "dump", SERVICE_DUMP_CODE);
		sUriMatcher.addURI(XPUSH, "getChannelNo", GET_CHANNEL_NO_CODE);
		sUriMatcher.addURI(XPUSH, "updateDeviceToken", UPDATE_DEVICE_TOKEN_CODE);
		
		sUriMatcher.addURI(XPUSH, "getSendBytes", GET_SEND_BYTE_CODE);
		sUriMatcher.addURI(XPUSH, "getRecBytes", GET_REC_BYTE_CODE);
		sUriMatcher.addURI(XPUSH, "getTotalBytes", GET_TOTAL_BYTE_CODE);
		
		sUriMatcher.addURI(XPUSH, "switchTcmsConnIp", SWITCH_TCMS_COON_IP_CODE);
		
		sUriMatcher.addURI(XPUSH, "startPush", START_PUSH_CODE);
		sUriMatcher.addURI(XPUSH, "stopPush", STOP_PUSH_CODE);
		
		LOG_ARGS_SET.add(LOG_TYPE);
		LOG_ARGS_SET.add(LOG_COMMAND);
		LOG_ARGS_SET.add(LOG_EVENT_ID);
		LOG_ARGS_SET.add(LOG_PAGE);
		LOG_ARGS_SET.add(LOG_ARG1);
		LOG_ARGS_SET.add(LOG_ARG2);
		LOG_ARGS_SET.add(LOG_ARG3);
		LOG_ARGS_SET.add(LOG_WITH_REPORT);
    }
	
	/**
	 * Codes mapped to null here (connect status, clear weary check, dump) are handled inline
	 * before the lookup. Codes that are not in the map at all, such as start, stop, userTrackEvent
	 * and push control, are also handled inline; any other code that reaches the lookup with no
	 * Action gets error 4.
	 */
	private Map<Integer, Action> processors = new HashMap<Integer, Action>();
	private boolean isFirstOnStartCommand = true;

	/**
	 * Android builds services through this no-argument constructor, so this is where processors
	 * gets filled; each of the three traffic codes gets its own TrafficStaAction instance.
	 */
	public TCMSService() {
		super("TCMSService");
		processors.put(SERVICE_GETCLIENTID_CODE, new ClientIdAction());
		processors.put(SERVICE_SETTAGS_CODE, new TagAction(this));
		processors.put(SERVICE_SETAPPSTAUTS_CODE, new AppStatusAction(this));
		processors.put(SERVICE_UNREGCLIENT_CODE, new UnRegClientIdAction());
		processors.put(SERVICE_UNSET_TAG_CODE, new TagUnsetAction(this));
		processors.put(SERVICE_GET_SERVICE_TIME_CODE, new ServiceTimeAction());
		processors.put(SERVICE_GET_SERVICE_CONNECT_STATUS_CODE, null);
		processors.put(SERVICE_SWITCH_ENV_CODE, new SwitchEnvAction());
		processors.put(SERVICE_BIND_ALIAS_CODE, new BindAliasAction(this));
		processors.put(SERVICE_UNBIND_ALIAS_CODE, new UnbindAliasAction(this));
		processors.put(SERVICE_SETDEBUG_CODE, new SetDebugAction());
		processors.put(SERVICE_FILE_LOG_UPLOAD_CODE, new FileLogUploadAction());
		processors.put(SERVICE_NOTIFY_CLEAR_WEARYCHECK_CODE, null);
		processors.put(SERVICE_DUMP_CODE, null);
		processors.put(GET_CHANNEL_NO_CODE, new GetChannelNoAction());
		processors.put(UPDATE_DEVICE_TOKEN_CODE, new UpdateDeviceTokenAction());
		processors.put(GET_SEND_BYTE_CODE, new TrafficStaAction());
		processors.put(GET_REC_BYTE_CODE, new TrafficStaAction());
		processors.put(GET_TOTAL_BYTE_CODE, new TrafficStaAction());
		
	}

	/**
	 * This constructor leaves processors empty, so every Action-backed command on such an instance
	 * gets the error-4 reply.
	 */
	public TCMSService(String name) {
		super(name);
	}
	
	/**
	 * Reached through the clearWearyCheck command that setCommonAlarm schedules. It clears the
	 * stored tired mark and mWeary, then runs initService, which does nothing if setup already
	 * ran.
	 */
	private void clearWearyCheck(){
		SysUtil.notTired("tcms");
		mWeary = false;
		initService();
	}

	/**
	 * mInit is set before any setup work, so every later call returns at once, even if an earlier
	 * call threw part way through.
	 */
	void initService(){
		
		if(!mInit){
			mInit = true;
			WxLog.d(TAG, "initService");
			sContext = getApplicationContext();
			SysMonitorManager.getInstance().init(); //监控初始化
			SDKHelper.getInstance();
		    if (SysUtil.isDebug()) {
	            // for env switch
	            int envIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("TCMS_ENV", 0);
	            TcmsEnvType type = TcmsEnvType.ONLINE;
	            if (envIndex < TcmsEnvType.values().length) {
	                type = TcmsEnvType.values()[envIndex];
	            }
	            EnvManager.getInstance().setEnvType(type);
	            WxLog.initLogLevel(3);
	            WxLog.d(TAG, "onCreate.----------debug with env:" + type.name());
	        } else {
	        	WxLog.initLogLevel(255);
	        }
	    	DefaultClientManager.getInstance().init(this);
	    	
	    	PhoneState.getInstance().setApplication(getApplication());
	    	EventTrackManager.init(this);
	    	
	    	//设置自定义的异常捕获类。
	        CrashHandler.getInstance().init();
			
	        // handler must be assigned before startMonitor and startPush run, because every
	        // listener callback below posts its work onto it.
	        LocalHandlerManager.getInstance().initHandler();
	        handler = LocalHandlerManager.getInstance().getHandler();
	        
			TCMPushIO.getInstance().setPushDataListener(new PushDataListener() {
				@Override
				public void onPushData(final long msgId, final String appKey, final String data,
						final String sign, final boolean isOnline) {
					handler.post(new Runnable(){
						public void run(){
							// Payloads with an empty data or appKey are counted as failed arrivals
							// and dropped without being delivered.
							if(TextUtils.isEmpty(data) || TextUtils.isEmpty(appKey)){
								WxLog.i(TAG, "appId:"+ appKey +"----data is empty");
								AppMonitorWrapper.alarmCommitFail("Core", "XPushArrivalCount", "-1", "push data or appKey is empty!");
							}else{
								XPushMsgManager.statisticXPushArrival(data, appKey, msgId);
								// checkAndSwitchIp returns true when the payload is an IP-switch
								// control message; such a message changes the connection IP and is
								// not passed on.
								if(checkAndSwitchIp(data))
									return;
									
								String appName = getPackageName();
								
								Properties properties = new Properties();
								properties.setProperty("msgId",""+msgId);
								properties.setProperty("appKey", appKey);
								properties.setProperty("appname", appName);
								properties.setProperty("time", "" + TCMPushIO.getInstance().getServiceTime());
								try {
									JSONObject jsonObject = new JSONObject(data);
									// The value is unused, but getInt throws when "type" is
									// missing or not an int, and the catch below then drops the
									// message.
									jsonObject.getInt("type");
									String eventId = null;
									int acK = 0;
									if(jsonObject.has("eventid"))
										eventId = jsonObject.getString("eventid");
									if(jsonObject.has("ack"))
										acK = jsonObject.getInt("ack");
									// Online arrivals are committed as event "6" and offline ones
									// as "11"; any ack value above 0 marks the event as
									// acknowledged.
									if(isOnline)
										EventTrackManager.getEventTrack().commitEvent("6", null, ""+msgId, eventId, appCid,
												properties, acK > 0, appKey);
									else
										EventTrackManager.getEventTrack().commitEvent("11", null, ""+msgId, eventId, appCid,
												properties, acK > 0, appKey);
									//处理xpush 额外的信息
									if(jsonObject.has("extradata")){
										// When processPushExtraData reports that it consumed the
										// extradata, nothing is sent to the consumer.
										if(XPushMsgManager.processPushExtraData(TCMSService.this, jsonObject))
											return;
									}
								} catch (JSONException e) {
									WxLog.e(TAG, e.getMessage());
									return;
								}
								// 发送consumer
								Intent intent = new Intent("com.alibaba.tcms.TCMSRECEIVER");
								intent.setComponent(new ComponentName(appName,"com.alibaba.tcms.service.ListenerService"));
								intent.putExtra("xpush_data", data);
								intent.putExtra("xpush_type", "NOTICE_TYPE");
								intent.putExtra("xpush_msg_id", msgId);
								intent.putExtra("xpush_msg_sign", sign);
								try{
									startService(intent);
								}catch(Throwable e){
									WxLog.e(TAG, Build.BRAND + " meet exception:\n" + e.getMessage());
									return;
								}
							}
						}
					});
	           }

				@Override
				public void onStatus(final int status, final String data) {
					WxLog.d(TAG, "onStatus:"+ status +"---data:"+data);
					handler.post(new Runnable(){
						public void run(){
							// Status 2 holds a login wake lock and sets status 1. Status 1
							// broadcasts model 3 (connected) and sets status 3. Status 0 sets
							// status 4; its model 4 matches neither branch of
							// sendConnectStatusBroadcast, so no broadcast goes out. Both 1 and 0
							// release the wake lock, status 3 stops push and monitor, and other
							// values are ignored.
							if(status == 2){
								WakeupAlarmManager.getInstance(TCMSService.this).acquireLoginWakeLock();
								TCMSStatusManager.getInstance().setStatus(1);
							}else if(status == 1){
								sendConnectStatusBroadcast(3,getPackageName(),"ALL");
								TCMSStatusManager.getInstance().setStatus(3);
								WakeupAlarmManager.getInstance(TCMSService.this).releaseLoginWakeLock();
							}else if(status == 0){
								sendConnectStatusBroadcast(4,getPackageName(),"ALL");
								TCMSStatusManager.getInstance().setStatus(4);
								WakeupAlarmManager.getInstance(TCMSService.this).releaseLoginWakeLock();
							} else if (status==3){
								TCMPushIO.getInstance().stopPush();
								TCMPushIO.getInstance().stopMonitor();
								
							}
							
					}});
					
				}

				@Override
				public void onXpushStatus(final int status, final String data) {
					WxLog.d(TAG, "onXpushStatus:" + status + "---data:" + data);
					handler.post(new Runnable() {
						@Override
						public void run() {
								// Codes 201, 203 and 206 blank the stored device id and unregister
								// the default client id; every status, these included, then goes
								// to sendLoginBroadcast.
								if (status == 201
										|| status == 206
										|| status == 203) {
									//清理设备id
									WxLog.d(TAG,"device auth error. code=" + status);
									PersistManager.getInstance().putString(TCMSService.this, "push_device_id_key_v1", "");
									TCMPushIO.getInstance().unRegDefaultClientId(TCMSService.this);
								}
							sendLoginBroadcast(status, getPackageName());
						}
						});

				}
			});
			// The monitor starts even without a network, but push starts here only when a network
			// is available; otherwise the first valid network change starts it.
			TCMPushIO.getInstance().startMonitor(this);
			// 网络没有装备好就不进行通道的创建了
			final boolean networkAvaliable = NetworkUtil.isNetworkAvailable(this);
			WxLog.d(TAG, "current network avaliable---------:" + networkAvaliable);
			if(networkAvaliable){
				TCMPushIO.getInstance().startPush(this);
				try {
					// Pauses whichever thread called initService for 300 ms after push starts: the
					// main thread when called from onCreate, the intent thread when called from
					// clearWearyCheck.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		
			WakeupAlarmManager.getInstance(this).startAwake();
			
			//网络监听
			NetworkManager.getInstance().init(this);
			NetworkManager.getInstance().addNetworkChangedListener(new NetworkChangedListener() {
				@Override
				public void changeNetwork(final CommuType commuType) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A valid network restarts push, reapplies the heartbeat stored for
							// the new location and records an on-time; losing the network sets
							// status 2, stops push and records an off-time.
							boolean vaildNetwork = commuType.isValidNetworkStatus();
							WxLog.i(TAG, "network type:" + commuType.getType());
							if (vaildNetwork) {
								// 重连
								TCMPushIO.getInstance().startPush(TCMSService.this);
								WxLog.d(TAG, "setHeartbeatInterval---------:" + String.valueOf(commuType));
								setHeartbeatInterval();
								XPushMsgStatisticDataManager.getInstance().updateNetworkOnOffTime(TcmsTimeUtils.getServerTimeInSec(), true);
                           } else {
                               //网络断开，通知连接状态：
                               TCMSStatusManager.getInstance().setStatus(2);
                               // stop push.
                               TCMPushIO.getInstance().stopPush();
                               XPushMsgStatisticDataManager.getInstance().updateNetworkOnOffTime(TcmsTimeUtils.getServerTimeInSec(), false);
                           }
						}
					});
				}
			});
			
			// Posted after the listener is registered, so this initial network and heartbeat setup
			// runs in order with any network change callbacks on the same handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					final CommuType commuType = NetworkManager.getInstance().getLastCommuType();
					SdkBaseInfoHelper.getInstance().setNetwork(commuType);
					WxLog.d(TAG, "current commu type is---------:" + commuType);
		        	if (commuType.isValidNetworkStatus()) {
	                	setHeartbeatInterval();
	                }
				}
			});
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.alibaba.tcms.TCMSHEARTBEATACTION");
			
			// A failed registration is only logged, and heartbeat requests are then never
			// received; onDestroy unregisters inside its own try for the same reason.
			try{
				registerReceiver(mServiceReceiver,filter);
			}catch(Exception e){
				WxLog.e(TAG, "exception in registerReceiver");
			}
			 //支持tcms连接本地ip:
	        if(SysUtil.isDebug()){
	            String ip = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp).getString("tcms_given_ip_key", "");
	            if(!TextUtils.isEmpty(ip) && !ip.equals(lastIp)){
	            	changeTCMSConnectIp(ip);
	            	lastIp = ip;
	            	
	            }
	        }
	        // Both crash keys are logged and then blanked, so a later start logs empty values
	        // unless something writes them again.
	        WxLog.e(TAG, "LastCrashTime:" + PersistManager.getInstance().getString(SysUtil.sApp, "LastCrashTime", "No Crash"));
			WxLog.e(TAG, "LastCrashInfo:" + PersistManager.getInstance().getString(SysUtil.sApp, "LastCrashInfo", "No Crash"));
			PersistManager.getInstance().putString(SysUtil.sApp, "LastCrashTime", "");
			PersistManager.getInstance().putString(SysUtil.sApp, "LastCrashInfo", "");
		}
	}
	private Handler handler;
	private String lastIp;

	/**
	 * Runs before any intent is handled. When the health check is enabled (always in release,
	 * preference-controlled in debug) and isTired("tcms", 90) is true, it arms a 300000 ms
	 * (five-minute) alarm and returns without initService, leaving mWeary true.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		CpuSleepManager.setSleepDuration();
		boolean check = true;
		
		sContext = getApplicationContext();
		sInstance = this;
		SysUtil.setApplication(sContext);
		SysUtil.sInetMode = 1;
		WxLog.d(TAG, "onCreate");
		
		if (SysUtil.isDebug()) {
            WxLog.initLogLevel(3);
            check = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("config_tcmsservice_checkhealth", true);
        } else {
        	WxLog.initLogLevel(255);
        }
		
		AppMonitorWrapper.enableNoStatsAppMonitor();
		
		if(check){
			mWeary = SysUtil.isTired("tcms", 90);
			if(mWeary){
				setCommonAlarm(300000L);
				return ;//保护服务
			}
		}
		
		XPushMsgStatisticDataManager.getInstance().init();
		
		initService();
		
		startDumpToolService();
		
		startKeepAliveService();
	}

	/**
	 * Starts the dump tool service only when its class can be loaded; a ClassNotFoundException is
	 * logged and nothing is started.
	 */
	private void startDumpToolService() {
		try {
			Class<?> dumpToolServiceClass = Class.forName("com.alibaba.dumptool.DumpToolService");
			if (dumpToolServiceClass == null) {
				return;
			}
		} catch (ClassNotFoundException e) {
			WxLog.e(TAG, "startDumpToolService: ClassNotFound");
			return;
		}

		Intent dumpIntent = new Intent();
		dumpIntent.setComponent(new ComponentName(this, "com.alibaba.dumptool.DumpToolService"));
		SysUtil.startServiceSafely(dumpIntent);
	}

	//使用JobScheduler定期启动KeepAliveService
	private void startKeepAliveService() {
		int version = Build.VERSION.SDK_INT;
		if (version < 21) {
			return;
		}
		try {
			JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
			if (jobScheduler != null) {
				JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getPackageName(),
						KeepAliveService.class.getName()));
				builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
				if (EMUICheckUtil.isEMUI() || MIUICheckUtil.isMIUI()) {
					builder.setPeriodic(60 * 60000);
				} else {
					builder.setPeriodic(10 * 60000);
				}
				builder.setPersisted(true);
				jobScheduler.schedule(builder.build());
			}
		} catch (Exception e) {
		}
	}

	private boolean mWeary = false;
	/**
	 * volatile makes a write by one thread visible to reads in other threads.
	 */
	volatile private boolean mInit = false;
	private TcmsServiceReceiver mServiceReceiver = new TcmsServiceReceiver();
	private static TCMSService sInstance;

	/**
	 * Only the first start of this instance goes foreground and launches TCMSKernalService; every
	 * start is then passed to the parent for queuing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sInstance = this;
		if (isFirstOnStartCommand) {
			isFirstOnStartCommand = false;
			myStartForeground();
			myStartService(new Intent(this, TCMSKernalService.class));
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * On each start it enters the foreground, leaves it again and stops itself, doing no other
	 * work.
	 */
	public static class TCMSKernalService extends WXForegroundBaseService {

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			myStartForeground();

			myStopForeground();

			stopSelf();

			return super.onStartCommand(intent, flags, startId);
		}
	}

	/**
	 * An empty location id falls back to "unknown ssid". When HeartbeatManager has no stored
	 * interval (null), the channel keeps its current heartbeat.
	 */
	private void setHeartbeatInterval(){
		String locationId = NetworkManager.getInstance().getLocationId();
		if(TextUtils.isEmpty(locationId))
			locationId = "unknown ssid";
		Integer beatTime = HeartbeatManager.getInstance(this).getHeartbeat(locationId);
		if(beatTime != null){
			//读取不到心跳时间的时候,就不需要去设置
			WxLog.d(TAG, "network change setHeartbeatInterval true interval:" + beatTime);
			TCMPushIO.getInstance().setHeartbeatInterval(locationId, beatTime);
		}
	}
	
	/**
	 * Cleanup order matters when userQuit is true: push and monitor stop and the handler and
	 * tracking shut down before System.exit(0) ends the process.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		WxLog.d(TAG, "onDestroy,------ userQuit:"+userQuit);
		
		try{
			unregisterReceiver(mServiceReceiver);
		}catch(Throwable e){
			WxLog.e(TAG, e.getMessage());
		}
		
		WakeupAlarmManager.getInstance(this).stopAwake();
		//网络监听
		NetworkManager.getInstance().recycle();
		
		if(userQuit){ // 用户退出时，reset
			TCMPushIO.getInstance().stopMonitor();
			TCMPushIO.getInstance().stopPush();
			}
		LocalHandlerManager.getInstance().quit();
		EventTrackManager.uninit();
		if(userQuit){ // 用户退出时,杀死进程
			System.exit( 0 );
		}
	}

	

	/**
	 * Every exception is caught here, so one malformed intent only produces a log line.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			onHandleIntentImpl(intent);
		} catch (Exception e) {
			WxLog.e(TAG, e.getMessage());
		}
	}
	
	
	private void onHandleIntentImpl(Intent intent) {
		if(null == intent)
			return ;
		final String action = intent.getAction();
		// Plain action strings are configuration calls that need no receiver and are handled even
		// while mWeary is true.
		if ("init_notification".equals(action)) {
			NoticeConfigCenter.getInstance().setSmallIconId(intent.getExtras());
			NoticeConfigCenter.getInstance().setLargeIconId(intent.getExtras());
			NoticeConfigCenter.getInstance().setSoundId(intent.getExtras());
			NoticeConfigCenter.getInstance().setSoundName(intent.getExtras());
		} else if ("init_notification_sound".equals(action)) {
			NoticeConfigCenter.getInstance().setNeedSound(intent.getExtras());
		} else if ("init_notification_vibrate".equals(action)) {
			NoticeConfigCenter.getInstance().setNeedVibrate(intent.getExtras());
		} else if("set_need_badger".equals(action)){
			NoticeConfigCenter.getInstance().setNeedBadger(intent.getExtras());
		} else if ("init_notification_not_disturb".equals(action)) {
			NoticeConfigCenter.getInstance().setNoticeTimeDuration(intent.getExtras());
		}else if("send_app_cid".equals(action)){
			appCid = intent.getStringExtra("AppCid");
		}else if("UpdateServerTime".equals(action)){
			int serverTime = intent.getIntExtra("UpdateServerTimeExtra", 0);
			sServerTimeOffset = serverTime;
		}else if("SetServerForegroundAction".equals(action)){
			// A non-zero id together with a real Notification puts the service in the foreground;
			// any other combination calls stopForeground(true), which also removes the
			// notification.
			Parcelable notification = intent.getParcelableExtra("SetServerForegroundNfExtra");
			int notificationId = intent.getIntExtra("SetServerForegroundIdExtra",0);
			if (notificationId != 0 && notification instanceof Notification) {
				startForeground(notificationId, (Notification) notification);
			} else {
				stopForeground(true);
			}
		}else if("changeConnectionMode".equals(action)){
			// The ratio defaults to 0 when the "cR" extra is missing.
			float connectionRatio = intent.getFloatExtra("cR", 0);
			TcmsConnectionModeManager.getInstance().saveConnectionMode(connectionRatio);
		} else {
			
			String command = intent.getStringExtra("command");
			WxLog.d(TAG, "onHandleIntent, ------- command=" + command);
			if (TextUtils.isEmpty(command)) {
				WxLog.i(TAG,"未取得相关命令");

				return;
			}
			Uri uri = Uri.parse(command);
			// 返回-1 表示未找到匹配的Uri
			int type = sUriMatcher.match(uri);
			WxLog.d(TAG, "type is:"+type);
			
			if (type == UriMatcher.NO_MATCH) {
				WxLog.i(TAG,"未取得匹配action");
			
				return;
			}
			// These three codes are checked before mWeary so they still work while the service is
			// held back; clearWearyCheck in particular must come first, or the alarm's command
			// could never lift the hold.
			if(type == SERVICE_NOTIFY_CLEAR_WEARYCHECK_CODE){ //clearWearyCheck
				clearWearyCheck();
				return;
			}
			
			if(type == SERVICE_DUMP_CODE){//dump
				LogUpload.writeFileOfDumpAndLog(uri.getQuery());
				return;
			}
			
			if(type == SERVICE_GET_SERVICE_CONNECT_STATUS_CODE){ // get Connect Status
				int status = TCMPushIO.getInstance().getChannelStatus();
				VConnManager.getInstance().sendTcmsStatus(status);
				return;
			}
			
			
			if(mWeary){
				WxLog.d(TAG, "mWeary is true");
				return ;
			}
			// serviceStart only records the appId extra (0 when absent); setup itself happens in
			// onCreate.
			if(type == SERVICE_START_CODE){ // 开始命令
				Bundle extras = intent.getExtras();
				if(extras != null){
					int appId = extras.getInt("appId", 0);
					SysUtil.sAPPID = appId;
				}
				return ;
			}
			
			if(type == SERVICE_STOP_CODE){ //stopCommand,服务退出
				userQuit = true;
				stopSelf();
				return ;
			}
			
			if (type == SERVICE_USER_TRACK_CODE) { // 事件统计
				doLogEvent(intent);
				return;
			}
			// No return follows, so control goes on to the receiver check; code 37 has no entry in
			// processors, so a caller that supplies a receiver then gets the error-4 reply.
			if(type == SWITCH_TCMS_COON_IP_CODE){
				changeTCMSConnectIp(intent.getStringExtra("ip"));
			}
			
			if(type == START_PUSH_CODE){
				TCMPushIO.getInstance().startPush(this);
				return ;
			}else if(type == STOP_PUSH_CODE){
				TCMPushIO.getInstance().stopPush();
				return ;
			}
			
			// Every Action-backed command must carry a ResultReceiver under "receiver"; without
			// one the command is dropped silently.
			ResultReceiver receiver = intent.getParcelableExtra("receiver");
			if (receiver == null) {
				WxLog.i(TAG,"receiver is null, please check!");
				
				return;
			}

			String selection = uri.getQuery();
			
			
			
			Action act = processors.get(type);
			if (act == null) {
				Bundle bundle = new Bundle();
				bundle.putString("data", new TCMResult<>(4,TCMSErrorInfo.MSG_TYPE_ERROR).toString());
				receiver.send(-1, bundle);
			} else {
			
				// Actions that need a login fail with code 5 when there is no network and with
				// code 8 when the xpush status is not 0; every failure reply uses result code -1.
				if(act.checkLogin()){
					boolean networkAvaliable = NetworkUtil.isNetworkAvailable(this);
					WxLog.d(TAG, "action type:"+ type +", networkAvailable:" + networkAvaliable);
					if(!networkAvaliable){
						Bundle bundle = new Bundle();
						bundle.putString("data", new TCMResult<>(5,TCMSErrorInfo.MSG_NO_NETWORK_ERROR).toString());
						receiver.send(-1, bundle);
						return;
					}
					int status = TCMPush.getInstance().java_getXpushStatus();
					WxLog.d(TAG, "action type:"+ type +", status:" + status);
					if(status != 0){
						Bundle bundle = new Bundle();
						bundle.putString("data", new TCMResult<>(8,TCMSErrorInfo.MSG_NO_LOGIN_ERROR).toString());
						receiver.send(-1, bundle);
						return;
					}
				}
				try {
					// setContext must run before parser and process; an exception from either is
					// returned to the caller as code 99 with its message.
					act.setContext(this);
					act.process(act.parser(selection), receiver);
				} catch (Exception e) {
					WxLog.e(TAG, "onHandleIntent crash:", e);
					Bundle bundle = new Bundle();
					bundle.putString("data", new TCMResult<>(
							99, e.getMessage()).toString());
					receiver.send(-1, bundle);
				}
			}
		}
	}
	

	/*
	* 0 登陆成功
	* >0 登陆失败 状态码
	*/
	private void sendLoginBroadcast(final int code, final String appName) {
		// Code 0 sets status 5 and broadcasts ENABLE to appName, and any positive code calls
		// notifyXPushEnable(0). Codes above 100 also set status 4 and broadcast DISABLE, so 203
		// does both while 50 only notifies; negative codes do nothing.
		WxLog.i(TAG,"sendLoginBroadcast code:" + code + " appName:" + appName);
		try {
			if(code == 0){
					TCMSStatusManager.getInstance().setStatus(5);
					Intent intent = new Intent("com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER");
					intent.putExtra("xpush_type", "com.alibaba.tcms.status.ENABLE");
					intent.setPackage(appName);
					sendBroadcast(intent);
			} else if (code > 0){
				// 用户信息有问题
				VConnManager.getInstance().notifyXPushEnable(0);
			}
			if(code > 100){
				TCMSStatusManager.getInstance().setStatus(4);
				Intent intent = new Intent("com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER");
				intent.putExtra("xpush_type", "com.alibaba.tcms.status.DISABLE");
				intent.setPackage(appName);
				sendBroadcast(intent);
			} 
		} catch (Exception e) {
			WxLog.e(TAG, "sendLoginBroadcast:" +e.getMessage());
		}
	}
	
	private void sendConnectStatusBroadcast(int connectModel, String appName, String channelKey){
		// Only models 3 (connected) and 2 (failed) broadcast anything. The xpush_type extra below
		// is not under the channelKey check, so it is added even when channelKey is empty.
		if(3 == connectModel){
			Intent intent = new Intent("com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER");
			if(!TextUtils.isEmpty(appName))
				intent.setPackage(appName);
			if(!TextUtils.isEmpty(channelKey))
				intent.putExtra("push_channel_key", channelKey);
				intent.putExtra("xpush_type","com.alibaba.tcms.channel.CONNECTIONED");
			sendBroadcast(intent);
		}else if(2 == connectModel){
			Intent intent = new Intent("com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER");
			if(!TextUtils.isEmpty(appName))
				intent.setPackage(appName);
			if(!TextUtils.isEmpty(channelKey))
				intent.putExtra("push_channel_key", channelKey);
			intent.putExtra("xpush_type","com.alibaba.tcms.channel.CONNECTIONFAILS");
			sendBroadcast(intent);
		}
	}
	
    private void doLogEvent(final Intent intent) {
        // Runs on the WXThreadPoolMgr pool, not on the intent thread. A missing log_type reads as
        // 0 and a missing boolean as false.
        WXThreadPoolMgr.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = intent.getExtras();
                
                int type =bundle.getInt(LOG_TYPE);
                String page = bundle.getString(LOG_PAGE);
                String eventId = bundle.getString(LOG_EVENT_ID);
                String arg1 = bundle.getString(LOG_ARG1);
                String arg2 = bundle.getString(LOG_ARG2);
                String arg3 = bundle.getString(LOG_ARG3);
                String appKey;
                if(bundle.containsKey(LOG_APPKEY)){//应用的key
                	appKey = bundle.getString(LOG_APPKEY);
                }else
                	appKey = null;
                boolean withReport = bundle.getBoolean(LOG_WITH_REPORT);// 是否直接上报
                
                
                Properties p = new Properties();
                // Every extra outside LOG_ARGS_SET, including log_appkey, becomes an event
                // property.
                for (String key : bundle.keySet()) {//其他字段
                    if (!LOG_ARGS_SET.contains(key)) {
                        p.put(key, bundle.get(key));
                    }
                }
                
                EventTrackManager.getEventTrack().commitEvent(type, eventId, page, arg1, arg2, arg3, p, withReport, appKey);
        }});
    }
    
	/**
	 * Arms a one-shot RTC alarm that sends this service the clearWearyCheck command after time ms;
	 * for example, 300000 fires five minutes from now. Request code 0 together with
	 * FLAG_UPDATE_CURRENT means a new call replaces the pending one, and RTC alarms do not wake a
	 * sleeping device.
	 */
	public void setCommonAlarm(long time) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.putExtra("command","xpushnative://xpush/clearWearyCheck?");
		intent.setComponent(new ComponentName(getPackageName(), TCMSService.class.getName()));
		
		PendingIntent operation = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC, System.currentTimeMillis() + time, operation);
			WxLog.i(TAG, "setCommonAlarm, alarm setExact rtc " + time);
		} else {
			am.set(AlarmManager.RTC, System.currentTimeMillis() + time, operation);
			WxLog.i(TAG, "setCommonAlarm, alarm set rtc " + time);
		}
	}

	@Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {

        // "debug" switches on debug logging. "ListenerService" forwards all args to the
        // ListenerService of this package, or of args[1] when it contains a dot. Any other first
        // argument goes to DumpCenter, and null or empty args do nothing.
        if(args != null && args.length >= 1){
            if(args[0].equals("debug")) {
                writer.println("turn on debug mode.");
                SysUtil.setDebug(1);
                WxLog.initLogLevel(3);
            } else if (args[0].equals("ListenerService")){
                if (args.length >= 1) {
                    writer.print("请在LogCat中查看，用CustomPrinter过滤Log");
                }
                writer.println();

                String packageName = getPackageName();
                if (args.length > 1 && args[1].contains(".")) {
                    packageName = args[1];
                }
                Intent dumpIntent = new Intent();
                dumpIntent.setComponent(new ComponentName(packageName, "com.alibaba.tcms.service.ListenerService"));
                dumpIntent.setAction("dump");
                dumpIntent.putStringArrayListExtra("arg", new ArrayList<String>(Arrays.asList(args)));
                startService(dumpIntent);
            } else {
                DumpCenter.dump(fd, writer, args);
            }
        }
    }
	
	/**
	 * Handles only the heartbeat action registered in initService, asking the native channel to
	 * send a heartbeat at once.
	 */
	class TcmsServiceReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			WxLog.d(TAG,"TcmsServiceReceiver receive a TCMS_SERVICE_BROADCAST_ACTION action.");
            if ("com.alibaba.tcms.TCMSHEARTBEATACTION".equals(action)) {
                //处理XPush发送的心跳请求广播，请求服务器发送心跳
            	WxLog.i(TAG,"receive sendHeartbeat request,then do sendHeartbeat()");
            	TCMPush.getInstance().java_sendHeartbeat(true);
            }
		}
		
	}
	
	/**
	 * Example: data "{\"ip\":\"x\"}" switches to "x" and returns true. A data string is parsed
	 * only when it contains "ip", so "skip" is parsed, throws, is logged, and returns false, and
	 * the message is then delivered normally. An empty ip is passed on as "".
	 */
	private boolean checkAndSwitchIp(String jsonStr){
		if(!TextUtils.isEmpty(jsonStr)){
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if(jsonObject.has("data")){
					String dataStr = jsonObject.getString("data");
					if(dataStr.contains("ip")){
						JSONObject dataObject = new JSONObject(dataStr);
						if(dataObject.has("ip")){
							String ip = dataObject.getString("ip");
							ip = TextUtils.isEmpty(ip)?"":ip;
							changeTCMSConnectIp(ip);
							return true;
						}
					}
				}
			} catch (JSONException e) {
				WxLog.e(TAG, "checkAndSwitchIp has wrong format json");
			}
		}
		return false;
	}
	
	/**
	 * Static, so other classes can change the connection IP without holding the service instance.
	 */
	public static void changeTCMSConnectIp(String ip){
		TCMPush.getInstance().switchTcmsConnectionIp(ip);
	}
}
