/*
 * Keeps a process-wide singleton that reaches the push service by sending intents carrying a
 * "command?params" string to a TCMSService component. It sends them either with no reply or with a
 * ServiceReceiver that hands a ResultMessage back. init registers a broadcast receiver and, only
 * in the main process, starts the service, adds the connection listener and fetches the channel
 * number on a worker thread. The private channel number is cached in one field, filled either by a
 * ChannelNoAction broadcast from this package or by the reply to a getChannelNo command.
 * Synchronous fetches block the calling thread for up to twenty seconds, and fetchSet keys the
 * requests still in flight. The class also broadcasts heartbeat, network-status and xpush-enable
 * intents to its own package and prints version and channel details when dumped.
 */
package com.alibaba.tcms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.client.ClientRegInfo;
import com.alibaba.tcms.client.LocalReceiver;
import com.alibaba.tcms.client.ResultMessage;
import com.alibaba.tcms.client.ServiceChooseHelper;
import com.alibaba.tcms.client.ServiceReceiver;
import com.alibaba.tcms.parser.TCMResultParser;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.utils.ProcessUtil;
import com.alibaba.tcms.utils.TcmsTimeUtils;
import com.alibaba.tcms.vconn.ChannelConnectionListener;
import com.alibaba.tcms.vconn.IVConnManager;
import com.alibaba.tcms.vconn.VConnListenerManager;
import com.alibaba.tcms.xpushmodel.XPushMsgStatisticDataManager;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.IWxCallback;
import com.alibaba.wxlib.util.SysUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The constructor registers each instance with DumpCenter, which is how dump(fd, writer, args)
 * gets called.
 */
public class VConnManager implements IVConnManager,DumpCenter.IDumpListener {
	private static final String TAG = "VConnManager";
	public static final String TCMS_ACTION_FROM = "tcms_action_from";
	public static final String TCMS_ACTION_TIME = "tcms_action_time";
	public static String TCMS_NETWORK_ACTION = "com.alibaba.mobileim.TCMSNETWORKACTION";
	public static String TCMS_NETSTATUS = "tcms_netstatus";
	public static String TCMS_NETSTATUS_CHECK_ID = "tcms_netstatus_id";
	public static String TCMS_NETSTATUS_FROM = "tcms_netstatus_from";
	private static VConnManager instance;
	public static String appKey;
	/**
	 * A null or empty value means the number is not known yet, so _getPrivateChannelNo asks the
	 * service instead of returning the cache.
	 */
	private String privateChanneNo;
	/**
	 * Every ServiceReceiver built for a request gets this main-looper handler.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	CopyOnWriteArraySet<String> fetchSet = new CopyOnWriteArraySet<String>();
	public static final String XPUSH_ENABLE_STATUS = "xpush_enable_status";
	
	/**
	 * Stores a ChannelNoAction number only when the PackageName extra equals this app's package
	 * and passes every other action to the superclass. Any exception, such as one from a null
	 * action, is caught and logged.
	 */
	class VConnBroadcastReceiver extends TCMSStateChangeBroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
			   if (intent !=  null) {
				   if(intent.getAction().equals("ChannelNoAction")){
			    	 String channelNo = intent.getStringExtra("ChannelNo");
			    	 String from = intent.getStringExtra("PackageName");//包名
			    	 if(context.getPackageName().equals(from)){//在当前进程中收到channelNo
			    		 WxLog.d("TCMSStateChangeReceiver", "receive ChannelNo in InternalBroadcastReceiver:" + channelNo
					 				+ ", from:" + from);
			    		 privateChanneNo = channelNo;
			    	 }
			     } else {
		    		super.onReceive(context, intent);
		    	 }
			   }
			} catch (Throwable e) {
				WxLog.d("TCMSStateChangeReceiver", e.getMessage());
			}
		}
	}
	
	private VConnManager() {
		DumpCenter.addListener(this);
	}

	/**
	 * Lazy creation is synchronized, so two threads cannot build two instances and register two
	 * dump listeners.
	 */
	public synchronized static VConnManager getInstance() {
		if (instance == null) {
			instance = new VConnManager();
		}
		return instance;
	}

	@Override
    public void init(Context context, String appKey, ChannelConnectionListener channelListener) {
		// This assigns the static field, so the key is shared by every caller of the class.
		this.appKey = appKey;
    	IntentFilter filter = new IntentFilter();
        filter.addAction("com.alibaba.tcms.TCMS_STATE_CHANGE_RECEIVER");
        filter.addAction("ChannelNoAction");
        filter.addAction("com.alibaba.tcms.status.ENABLE");
        // On Android 13 and up the receiver is registered as not exported. Older versions instead
        // require senders to hold a permission whose name is built from this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            SysUtil.sApp.registerReceiver(new VConnBroadcastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            SysUtil.sApp.registerReceiver(new VConnBroadcastReceiver(), filter, SysUtil.sApp.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        String curProcess = ProcessUtil.getCurProcessName(context);
        String mainProcess = ProcessUtil.getMainProcessName(context);
        WxLog.i(TAG, "curProcessName:" + curProcess + "---main Process:" + mainProcess);
		// The current and main process names are compared as strings, and an empty current name
		// counts as not being the main process.
		if(!TextUtils.isEmpty(curProcess) && curProcess.equals(mainProcess)) {
			// The service start receives the listener's class name, or null when no listener was
			// given.
			ServiceChooseHelper.startService(context, channelListener == null ? null : channelListener.getClass().getName());
			if (channelListener != null) {
				VConnListenerManager.getInstance().addChannelConnectionListener(channelListener);
			}

			// The lookup runs on the thread pool because _getPrivateChannelNo throws on the main
			// thread.
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				@Override
				public void run() {
					VConnManager.this._getPrivateChannelNo(true);
				}
			});
		} else {
			WxLog.d(TAG, curProcess+ " is not main process, don't init tcms.");
		}
    }
	
	
	public void startService() {
		ServiceChooseHelper.startService(SysUtil.sApp, null);
	}
	
	public void stopService() {
		ServiceChooseHelper.stopService(SysUtil.sApp);
	}
	
	/**
	 * No receiver is attached to this command, so this call gets no result back.
	 */
	public void requireTcmsStatus() {
		asyncCallPushService("", "xpushnative://xpush/getConnectStatus");
	}
	
	/**
	 * The refresh flag only appears in the log, so this behaves like getPrivateChannelNo: a
	 * non-empty cached number is returned as it is.
	 */
	public synchronized String refreshPrivateChannelNo() {
		return _getPrivateChannelNo(true);
	}
	
	public synchronized String getPrivateChannelNo() {
		return _getPrivateChannelNo(false);
	}
	
	/**
	 * Returns the cached number if there is one. When SysUtil.sAPPID is 1 it sends an asynchronous
	 * request and returns "" at once, and the callback fills the cache later. Otherwise it blocks
	 * for the reply and returns "" when the reply is null, empty or carries a non-zero code.
	 */
	public String _getPrivateChannelNo(boolean refresh) {
		synchronized(this) {
			// The synchronous path can wait up to 20 seconds, which on the main thread would
			// freeze the UI.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				throw new IllegalStateException("VConnManager must be invoked not in the main thread.");
			}
		
			WxLog.d(TAG, "_getPrivateChannelNo:"+privateChanneNo
					+",force:"+refresh);
			if (!TextUtils.isEmpty(privateChanneNo)) {
				return privateChanneNo;
			} else if (SysUtil.sAPPID == 1){
				callPushService("", "xpushnative://xpush/getChannelNo", new IWxCallback() {
					
					@Override
					public void onSuccess(Object... result) {
						TCMResult<String> ret = new TCMResult<String>();
						if (result != null && result[0] instanceof ResultMessage) {
							ResultMessage resultMessage = (ResultMessage) result[0];
							String resultStr = resultMessage.getResult();
							// An empty reply resets the cache to "", so a later call sends the
							// query again.
							if (TextUtils.isEmpty(resultStr)) {
								privateChanneNo = "";
							}
							TCMResultParser parser = new TCMResultParser<String>() {

								@Override
								protected String convertData(Object obj) {
									return obj != null?(String)obj:null;
								}
							};
							ret = parser.unPackData(resultStr);
							// Code 0 marks success, and only then does the parsed number replace
							// the cache.
							if (ret.getCode() == 0) {
								String channelNo = ret.getData();
								WxLog.i(TAG, "getPrivateChannelNo:" + channelNo);
								privateChanneNo = channelNo;
							}
						}
					}
					
					@Override
					public void onProgress(int progress) {
						
					}
					
					@Override
					public void onError(int code, String info) {
						
					}
				});
				// The caller gets "" right away; once the callback has stored the number, later
				// calls return it from the cache.
				return "";
			}
			TCMResult<String> ret = new TCMResult<String>();
			// This returns null when the same request is already pending or the wait is
			// interrupted.
			ResultMessage resultMessage = callPushService("", "xpushnative://xpush/getChannelNo");
			if (resultMessage == null)
				return "";
			String result = resultMessage.getResult();
			if (TextUtils.isEmpty(result)) {
				return "";
			}
			// The parser's convertData casts the unpacked data to String and keeps null as null.
			TCMResultParser parser = new TCMResultParser<String>() {

				@Override
				protected String convertData(Object obj) {
					return obj != null?(String)obj:null;
				}
			};
			ret = parser.unPackData(result);
			if (ret.getCode() == 0) {
				String channelNo = ret.getData();
				WxLog.i(TAG, "getPrivateChannelNo:" + channelNo);
				privateChanneNo = channelNo;
				return channelNo;
			}
			return "";
		}
	}
	
	/**
	 * Sends cmd as the params of the dump command and blocks until the reply arrives or 20 seconds
	 * pass; the reply is discarded.
	 */
	public void dump(String cmd) {
		synchronized(this) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				throw new IllegalStateException("VConnManager must be invoked not in the main thread.");
			}
			callPushService(cmd, "xpushnative://xpush/dump");
		}
	}
	
	public void clearWearyCheck() {
		asyncCallPushService("", "xpushnative://xpush/clearWearyCheck");
	}
	
	/**
	 * A request whose key is already in fetchSet returns null and is not sent again.
	 */
	public ResultMessage callPushService(final String params, final String command){
		if(fetchSet.contains(params+command)){
			WxLog.d(TAG, "callPushService request exist in set: "+"params:" +params +",command:"+ command);
			return null;
		}else{
			DataFetcher fetcher = new DataFetcher();
	        return fetcher.syncFetch(params, command);
		}
		
	}
	
	/**
	 * In this overload a duplicate key is only logged, and the request is still sent.
	 */
	void callPushService(final String params, final String command, @NonNull IWxCallback cb){
		if(fetchSet.contains(params+command)){
			WxLog.d(TAG, "callPushService request exist in set: "+"params:" +params +",command:"+ command);
		}
		DataFetcher fetcher = new DataFetcher();
		fetcher.asyncFetch(params, command, cb); 
	}
    
	private void callPushService(final String params, final String command, LocalReceiver receiver) {
		
		ServiceReceiver mReceiver = new ServiceReceiver(handler);
        mReceiver.setReceiver(receiver);
        Intent intent = new Intent();
        intent.putExtra("receiver", mReceiver);
        intent.putExtra("command", command + "?" + params);
        ClientRegInfo regInfo = ServiceChooseHelper.chooseService(SysUtil.sApp);
		
		// The target is the package chosen by ServiceChooseHelper; when there is no choice or its
		// name is empty, the app's own package is used.
		String servicePkg = (regInfo == null || TextUtils.isEmpty(regInfo.appname)) ? SysUtil.sApp.getPackageName() : regInfo.appname;
        intent.setComponent(new ComponentName(servicePkg, TCMSService.class.getName()));
		try {
			SysUtil.sApp.startService(intent);
		} catch (Exception e) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("phoneBrand:");
			stringBuilder.append(Build.BRAND);
			stringBuilder.append(Build.MODEL);
			stringBuilder.append(", OSVer:");
			stringBuilder.append(Build.VERSION.SDK_INT);
			stringBuilder.append("\n");
			stringBuilder.append("cmd_para");
			stringBuilder.append(command);
			stringBuilder.append("?");
			stringBuilder.append(params);
			stringBuilder.append("\n");
			stringBuilder.append(e.getMessage());

			WxLog.d(TAG, stringBuilder.toString());
		}
    }
	
	/**
	 * Builds the same intent and target as the receiver-based overload but attaches no "receiver"
	 * extra, so nothing is routed back.
	 */
	private static void asyncCallPushService(final String params, final String command) {
		
        Intent intent = new Intent();
        intent.putExtra("command", command + "?" + params);
        ClientRegInfo regInfo = ServiceChooseHelper.chooseService(SysUtil.sApp);
		
		String servicePkg = (regInfo == null || TextUtils.isEmpty(regInfo.appname)) ? SysUtil.sApp.getPackageName() : regInfo.appname;
        intent.setComponent(new ComponentName(servicePkg, TCMSService.class.getName()));
		try {
			SysUtil.sApp.startService(intent);
		} catch (Exception e) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("phoneBrand:");
			stringBuilder.append(Build.BRAND);
			stringBuilder.append(Build.MODEL);
			stringBuilder.append(", OSVer:");
			stringBuilder.append(Build.VERSION.SDK_INT);
			stringBuilder.append("\n");
			stringBuilder.append("cmd_para");
			stringBuilder.append(command);
			stringBuilder.append("?");
			stringBuilder.append(params);
			stringBuilder.append("\n");
			stringBuilder.append(e.getMessage());

			WxLog.d(TAG, stringBuilder.toString());
		}
    }
	

	/**
	 * Each request gets its own fetcher, so concurrent requests never share a lock, result or
	 * callback.
	 */
	class DataFetcher {
		/**
		 * The zero-length array serves only as the wait and notify monitor.
		 */
		private final byte[] lock = new byte[0];
		private ResultMessage result = null;
		private IWxCallback callback;
		
		ResultMessage syncFetch(final String params, final String command) {
			return fetch(params, command, true);
		}
		
		ResultMessage asyncFetch(final String params, final String command, @NonNull IWxCallback cb) {
			this.callback = cb;
			return fetch(params, command, false);
		}
		
		ResultMessage fetch(final String params, final String command, final boolean isSync) {
			// The key is added before the send and removed by the reply handler or once the
			// synchronous wait ends.
			fetchSet.add(params+command);
			if(!isSync && callback == null){
				throw new WXRuntimeException("异步调用时，callback不应该为null!");
			}
			
	        // The caller holds lock from scheduling the worker until wait releases it. A reply's
	        // notify must take the same monitor, so it cannot fire before the caller is waiting
	        // and get lost.
	        synchronized(lock) {
				WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
					@Override
					public void run() {
						VConnManager.this.callPushService(params, command, new LocalReceiver() {
							@Override
							public void onReceiveResult(int resultCode, Bundle resultData) {
								// Removing the key first lets the same request be issued again
								// while this reply is still being handled.
								fetchSet.remove(params + command);
								// A missing bundle still yields a ResultMessage with the result
								// code and null data, so waiters and callbacks are always
								// answered.
								if(resultData == null){
									result = new ResultMessage(resultCode, null);
									if(isSync){
										synchronized(lock) {
											lock.notify();
										}
									}else{
										callback.onSuccess(result);
									}
								}else{
									String resultString = resultData.getString("data");
									result = new ResultMessage(resultCode, resultString);
									if(isSync){
										synchronized(lock) {
											lock.notify();
										}
									}else{
										callback.onSuccess(result);
									}
								}
							}
						});
					}
				});
				if(isSync){
					try {
						// The wait lasts 2 * 10 * 1000 = 20000 ms. After a timeout result is still
						// null, so null is returned.
						lock.wait(2 * 10 * 1000);
						fetchSet.remove(params + command);
					} catch (InterruptedException e) {
						fetchSet.remove(params + command);
						e.printStackTrace();
						return null;
					}
				}
			}
	        // For synchronous calls this holds the reply, or null after a timeout; callPushService
	        // ignores the value returned through asyncFetch.
	        return result;
		}
		
	}


	/**
	 * Prints the version, tcms version, commit and branch from PushVersionWrapper, followed by the
	 * cached channel number.
	 */
	@Override
	public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
		writer.println("VConnManager:");
		writer.println("  version:"+PushVersionWrapper.getVersion());
		writer.println("  tcms version:"+PushVersionWrapper.getTcmsVersion());
		writer.println("  commit:"+PushVersionWrapper.getCommintInfo());
		writer.println("  branch:"+PushVersionWrapper.getBranchInfo());
		writer.println("  channel:"+(privateChanneNo));
	}


	/**
	 * setPackage limits the heartbeat broadcast to components of this app.
	 */
	public void sendHeartbeat() {
		Intent intent = new Intent("com.alibaba.tcms.TCMSHEARTBEATACTION");
		intent.setPackage(SysUtil.sApp.getPackageName());
		if (SysUtil.sApp == null) {
			WxLog.d(TAG, "sendHeartbeat, ctx == null, return.");
			return;
		}

		SysUtil.sApp.sendBroadcast(intent);
		WxLog.d(TAG, "sendHeartbeat ok.");

	}

    /**
     * Status 0 is recorded as false and any other value as true, with the server time in seconds.
     * The status, the current time in milliseconds and the sender package are then broadcast to
     * this app only, and broadcast failures are ignored.
     */
    public void sendTcmsStatus(int status) {
    	if (status == 0) {
    		XPushMsgStatisticDataManager.getInstance().updateTcmsStatusChanged(TcmsTimeUtils.getServerTimeInSec(), false);
		}else {
			XPushMsgStatisticDataManager.getInstance().updateTcmsStatusChanged(TcmsTimeUtils.getServerTimeInSec(), true);
		}
    	Intent intent = new Intent(TCMS_NETWORK_ACTION);
		intent.setPackage(SysUtil.sApp.getPackageName());
    	intent.putExtra(TCMS_NETSTATUS, status);
    	WxLog.i(TAG, "sendTcmsStauts:" + status);
    	intent.putExtra(TCMS_ACTION_TIME, System.currentTimeMillis());
    	intent.putExtra(TCMS_NETSTATUS_FROM, SysUtil.sApp.getPackageName());
    	if (SysUtil.sApp == null) {
			WxLog.d(TAG, "sendTcmsStatus, ctx == null, return.");
    		return;
    	}
    	try {
    		SysUtil.sApp.sendBroadcast(intent);
    	} catch (Throwable e) {
    		// ignore
    	}
		WxLog.d(TAG, "sendTcmsStatus ok. stauts:" + status);
    }

	public static final String TCMS_NOTIFY_XPUSH_ENABLE_ACTION = "com.alibaba.mobileim.TCMS_NOTIFY_XPUSH_ENABLE_ACTION";
	/**
	 * Broadcasts the xpush enable status with the sender package and the current time in
	 * milliseconds, limited to this app's package.
	 */
	public void notifyXPushEnable(int status) {
		Intent intent = new Intent(TCMS_NOTIFY_XPUSH_ENABLE_ACTION);
		intent.putExtra(TCMS_ACTION_FROM, SysUtil.sApp.getPackageName());
		intent.putExtra(TCMS_ACTION_TIME, System.currentTimeMillis());
		intent.putExtra(XPUSH_ENABLE_STATUS, status);
		intent.setPackage(SysUtil.sApp.getPackageName());
		if (SysUtil.sApp == null) {
			return;
		}
		SysUtil.sApp.sendBroadcast(intent);
	}
}
