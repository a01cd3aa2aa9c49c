/*
 * Drives roaming of a user's custom expression packages: a one-time intro dialog, a transfer step
 * that chains into roaming, the roam itself, and a weekly prompt when roaming is limited to Wi-Fi
 * but the device is not on Wi-Fi. The roam either runs a full server sync or, after a sync has
 * already succeeded, syncs only the roam directory. Every public entry except expressionTransfer
 * requires IMChannel.getAppId() to be 1 and a core plugin factory to exist; expressionTransfer
 * leaves those checks to exprssionRoam. Roaming state is kept in IMPrefsTools preferences rather
 * than fields, so it carries across instances, and work from worker threads is posted through
 * mUIHandler onto the main looper.
 */
package com.alibaba.mobileim.kit.chat;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.UiThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.chat.adapter.SmileyPagerAdapter;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginCoreFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgKit;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginKitFactory;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.NetworkUtil;

public class ExpressionRoamPresenter {
	/**
	 * Preference key for the intro-dialog flag; it reads as true when absent and is written false
	 * only from the dialog's button.
	 */
	private static String IS_FIRST_ROAM = "isFirstRoam";
	private Context context;
	/**
	 * Preference key for the Wi-Fi-only setting; it is read with default true, so roaming waits
	 * for Wi-Fi until the user turns it off in notifyRoam.
	 */
	public static final String ROAM_IN_WIFI = "aliwx_roam_in_wifi";
	/**
	 * Preference key for the last prompt time in milliseconds since the epoch; 0 means no prompt
	 * time has been stored yet.
	 */
	public static final String ROAM_LAST_NOTIFY_TIME = "aliwx_roam_last_notifytime";
	private UserContext mUserContext;
	/**
	 * Bound to the main looper so results arriving on pool or callback threads can post dialog and
	 * broadcast work back to the UI thread.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	public ExpressionRoamPresenter(Context context,UserContext userContext) {
		this.context = context;
		mUserContext = userContext;
	}
	
	/**
	 * 判断是否是第一次漫游
	 */
	public void checkFirstRoam() {
		// The flag flips only inside the button's click handler, so the dialog keeps appearing on
		// later calls until that button is pressed.
		if (IMChannel.getAppId() == 1&&ExpressionPkgPluginCoreFactoryMgr.getInstance().getPluginFactory() != null
				&& IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(),
				IS_FIRST_ROAM, true)) {
			WxAlertDialog.Builder builder =  new WxAlertDialog.Builder(context);
			AlertDialog dialog = builder.setTitle(context.getString(R.string.aliwx_open_expression_cloud))
							.setMessage(context.getString(R.string.aliwx_open_expression_cloud_info))
							.setPositiveButton(context.getString(R.string.aliwx_i_know),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												final DialogInterface dialog,
												int which) {
											IMPrefsTools.setBooleanPrefs(
													context, IS_FIRST_ROAM,
													false);
											dialog.cancel();
										}
									}).create();
			dialog.show();
		}
	}
	
	/**
	 * 表情迁移接口，完成表情迁移后会调用漫游接口
	 */
	public void expressionTransfer(){
		IXExpressionPkgPluginKitFactory exPkgPluginFactory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
		if(exPkgPluginFactory != null && mUserContext != null){
			final IXExpressionPkgKit expressionPkgKit = exPkgPluginFactory.createExpressionPkgKit();
			// transferExpression runs on a pool thread; only a true result goes on to roaming, and
			// a false result ends the chain with nothing shown.
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

				@Override
				public void run() {
					if(expressionPkgKit.transferExpression(mUserContext.getIMCore().getWxAccount())){
						// Roaming is posted to the main thread because it may reach notifyRoam,
						// which is marked @UiThread and shows a dialog.
						mUIHandler.post(new Runnable() {
							
							@Override
							public void run() {
								exprssionRoam();
							}
						});
					}
				}
			});
		}
	}
	/**
	 * 自定义表情包漫游
	 */
	public void exprssionRoam() {
		if (IMChannel.getAppId() == 1&&ExpressionPkgPluginCoreFactoryMgr.getInstance().getPluginFactory() != null) {
			// The shared static set in SmileyPagerAdapter is cleared on every roam attempt, before
			// it is known whether any sync will run.
			SmileyPagerAdapter.roamUpdatedSet.clear();
			IXExpressionPkgPluginKitFactory exPkgPluginFactory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
			if(exPkgPluginFactory != null && mUserContext != null){
			    IXExpressionPkgKit expressionPkgKit = exPkgPluginFactory.createExpressionPkgKit();
				// Three outcomes: with no successful sync yet and roaming open, the user gets
				// either the Wi-Fi prompt or a full server sync; after a successful sync only the
				// roam directory is synced; with no successful sync and roaming closed nothing
				// happens.
				if(!expressionPkgKit.getIsRoamSyncSuccess(mUserContext.getLongUserId())){
					if (expressionPkgKit.getRoamOpen(mUserContext.getLongUserId())) {
						// Example: Wi-Fi-only left at its default true while on mobile data gives
						// true && true, so the prompt path runs; once Wi-Fi-only is off, or the
						// device is on Wi-Fi, the server sync starts directly.
						if (IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(),ROAM_IN_WIFI, true) &&
								!NetworkUtil.isWifi(IMChannel.getApplication())) {
							notifyRoam();
						} else {
							expressionPkgKit.syncServer(mUserContext.getIMCore().getWxAccount(), new IWxCallback(){

								@Override
								public void onError(int errCode, String msg) {
									
								}

								@Override
								public void onProgress(int progress) {
									
								}

								@Override
								public void onSuccess(Object... result) {
									// Only success has an effect here: 600 ms later a local
									// broadcast with action updateCustomExpressionAction is sent
									// from the main thread; errors and progress do nothing.
									mUIHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(
													new Intent("updateCustomExpressionAction"));
										}
									}, 600);
								}
								
							});
						}
					}
				} else {
					// Uses the same 600 ms delayed broadcast as the server sync, so receivers are
					// notified the same way on either path.
					expressionPkgKit.syncRoamDir(mUserContext.getIMCore().getWxAccount(), new IWxCallback(){

						@Override
						public void onError(int errCode, String msg) {
							
						}

						@Override
						public void onProgress(int progress) {
							
						}

						@Override
						public void onSuccess(Object... result) {
							mUIHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(
											new Intent("updateCustomExpressionAction"));
								}
							}, 600);
						}
						
					});
				}
			}
		}
	}

	@UiThread
	public void notifyRoam() {
		if (IMChannel.getAppId() == 1 && ExpressionPkgPluginCoreFactoryMgr.getInstance().getPluginFactory() != null) {
			long lastTime = IMPrefsTools.getLongPrefs(
					IMChannel.getApplication(), ROAM_LAST_NOTIFY_TIME, 0);
			// The first call only stores the current time, so no prompt appears until a week
			// later; the gap is 7 * 24 * 3600 * 1000L = 604,800,000 ms, so with a stamp at T a
			// call at T + 3 days does nothing and a call at T + 8 days shows the dialog.
			if (lastTime == 0) {
				IMPrefsTools.setLongPrefs(IMChannel.getApplication(),
						ROAM_LAST_NOTIFY_TIME, System.currentTimeMillis());
			} else if (System.currentTimeMillis() - lastTime > 7 * 24 * 3600 * 1000L) {
				//距上次提醒超过一周
				WxAlertDialog.Builder builder = new WxAlertDialog.Builder(
						context); 
				AlertDialog dialog = builder
						.setTitle(
								context.getString(R.string.aliwx_expression_auto_cloud))
						.setMessage(
								context.getString(R.string.aliwx_expression_auto_cloud_info))
						.setPositiveButton(
								context.getString(R.string.aliyw_common_no),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											final DialogInterface dialog,
											int which) {
										// The button carrying the "no" string restarts the
										// one-week wait and leaves the Wi-Fi-only setting
										// unchanged.
										IMPrefsTools.setLongPrefs(
												IMChannel.getApplication(),
												ROAM_LAST_NOTIFY_TIME,
												System.currentTimeMillis());
										dialog.cancel();
									}
								})
						.setNegativeButton(
								context.getString(R.string.aliyw_common_yes),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											final DialogInterface dialog,
											int which) {
										// The button carrying the "yes" string turns Wi-Fi-only
										// off before re-entering exprssionRoam, so the Wi-Fi check
										// now fails and the server sync runs instead of prompting
										// again; the stored notify time is not updated on this
										// path.
										IMPrefsTools.setBooleanPrefs(
												IMChannel.getApplication(),
												ROAM_IN_WIFI, false);
										dialog.cancel();
										exprssionRoam();
									}
								}).create();
				dialog.show();
			}
		}

	}
}
