/*
 * Turns push-state broadcasts into listener callbacks. handleReceive asks XPushManager for the
 * intent's message type. Channel connect success or failure goes to the ChannelConnectionListener
 * entries held by VConnListenerManager. Service enable or disable goes to the single PushListener
 * from TCMListenerManager, and on enable the client id is also fetched on a pool thread and passed
 * to that same listener. onReceive wraps everything so that no exception escapes to the broadcast
 * dispatcher.
 */
package com.alibaba.tcms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.vconn.ChannelConnectionListener;
import com.alibaba.tcms.vconn.VConnListenerManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.Collection;
import java.util.Map;

public class TCMSStateChangeBroadcastReceiver extends BroadcastReceiver{

	public static final String TAG = "TCMSStateChangeReceiver";
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Looks up the listener map once and discards the result. A NoSuchMethodError is only
		// printed, so the dispatch below still runs.
		try {
			VConnListenerManager.getInstance().getTcmConnectedListeners();
		}catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
		// Any Throwable from dispatch, including one thrown inside a listener callback, is printed
		// and swallowed, so the receiver always returns normally.
		try{
			this.handleReceive(context, intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private void handleReceive(final Context context, final Intent intent) {
		// Intents with no action are ignored. The branch is picked by the message type, not by the
		// action, and an empty or unknown type does nothing.
		if (!TextUtils.isEmpty(intent.getAction())) {
			String msgType = XPushManager.getInstance().getMessageType(intent);
			if(!TextUtils.isEmpty(msgType)){
				if (msgType.equals("com.alibaba.tcms.channel.CONNECTIONED")) {
					// The push_channel_key extra names which listener to notify; a missing or
					// empty key notifies none.
					String pushChannelKey = intent.getStringExtra("push_channel_key");
					WxLog.d(TAG,"begin---com.alibaba.tcms.channel.CONNECTIONED---with channel key:"+pushChannelKey);
					if (!TextUtils.isEmpty(pushChannelKey)) {
						Map<String,ChannelConnectionListener> channelListener = VConnListenerManager.getInstance().getTcmConnectedListeners();
						// The key ALL fans out to every non-null listener in the map. Any other
						// key reaches at most the one listener stored under it, so a key with no
						// entry calls nothing.
						if("ALL".equals(pushChannelKey)){
							Collection<ChannelConnectionListener> listenerCollection= channelListener.values();
							if (listenerCollection!=null && (!listenerCollection.isEmpty())) {
								for (ChannelConnectionListener listener : listenerCollection) {
									if (listener != null) {
										listener.channelConnectSuccess();
									} 
								}
							}
						}else {
							ChannelConnectionListener listener = channelListener.get(pushChannelKey);
							if (listener != null) {
								listener.channelConnectSuccess();
							}
						}
					}
				}else if (msgType
						.equals("com.alibaba.tcms.channel.CONNECTIONFAILS")) {
					
					// Same routing as the connected branch, but each chosen listener gets
					// channelConnectFails instead.
					String pushChannelKey = intent
							.getStringExtra("push_channel_key");
					
					WxLog.d(TAG,"begin---com.alibaba.tcms.channel.CONNECTIONFAILS---with channel key:"+pushChannelKey);
					if (!TextUtils.isEmpty(pushChannelKey)) {
						Map<String,ChannelConnectionListener> channelListener = VConnListenerManager.getInstance().getTcmConnectedListeners();
						if("ALL".equals(pushChannelKey)){
							Collection<ChannelConnectionListener> listenerCollection= channelListener.values();
							if (listenerCollection!=null && (!listenerCollection.isEmpty())) {
								for (ChannelConnectionListener  listener : listenerCollection) {
									if (listener != null) {
										listener.channelConnectFails();
									} 
								}
							}
						}else {
							ChannelConnectionListener listener = channelListener.get(pushChannelKey);
							if (listener != null) {
								listener.channelConnectFails();
							}
						}
					}
				}else if(msgType.equals("com.alibaba.tcms.status.DISABLE")){
					WxLog.d(TAG,"begin---com.alibaba.tcms.status.DISABLE");
					notifyServiceDisable();
				}else if(msgType.equals("com.alibaba.tcms.status.ENABLE")){
					WxLog.d(TAG,"begin---com.alibaba.tcms.status.ENABLE");
					notifyServiceEnable();
				}
			}
		}
	}
	
	protected void notifyServiceEnable() {
		WxLog.d(TAG, "notifyServiceEnable------");
		// Only one PushListener is consulted. With none registered, no status is signalled and no
		// client id is fetched.
		final PushListener listener =TCMListenerManager.getInstance().getTcmListener();
		if (listener != null) {
			listener.onServiceStatus(true);
			
			//触发PUSH获取ClientId
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable(){
				@Override
				public void run(){
					TCMResult<String> clientIdResult = XPushManager.getInstance().getClientId();
					if (clientIdResult.isSuccess()) {
						String clientId = clientIdResult.getData();
						if (!TextUtils.isEmpty(clientId)) {
							listener.onClientIdUpdate(clientId);
						}
					}
				}
			});
		}else{
			WxLog.d(TAG, "notifyServiceDisable listener is empty");
		}
	}
	
	protected void notifyServiceDisable() {
		WxLog.d(TAG, "notifyServiceDisable------");
		PushListener listener =TCMListenerManager.getInstance().getTcmListener();
		if (listener != null) {
			listener.onServiceStatus(false);
		}else{
			WxLog.d(TAG, "notifyServiceDisable listener is empty");
		}
	}
	
}
