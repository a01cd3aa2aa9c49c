/*
 * Watches network and IM connection state and tells a title view whether to show the no-network
 * warning. Network-change and reconnect callbacks are posted to a Handler and end in
 * checkNetWorkState, which queries the shared NetWorkState. The network listener is added in the
 * constructor, the connection listener only through registerListener, and recycle removes both.
 */
package com.alibaba.mobileim.kit.common;

import android.content.Context;
import android.os.Handler;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.lib.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.lib.model.httpmodel.NetWorkState.INetWorkStateChangeListener;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.utility.UserContext;

import java.lang.ref.WeakReference;

public class StateTitlePresenter implements IYWConnectionListener {
	private Handler handler;
	private NetWorkState mNetState;
	/**
	 * Held weakly so the presenter does not keep the view alive; once it is collected, checks do
	 * nothing.
	 */
	private WeakReference<IStateTitleView> mWeakRefView;
	private UserContext mUserContext;
	private INetWorkStateChangeListener mNetListener = new INetWorkStateChangeListener() {

		@Override
		public void onNetWorkChange() {
			// Posted so the view update runs on the handler's thread rather than on the thread
			// that reported the change.
			handler.post(new Runnable() {

				@Override
				public void run() {
					checkNetWorkState();
				}
			});
		}

	};

	public StateTitlePresenter(UserContext userContext, IStateTitleView view,
			Context context) {
		// new Handler() binds to the constructing thread's Looper, so the presenter must be
		// created on a thread that has one.
		handler = new Handler();
		mUserContext = userContext;
		mWeakRefView = new WeakReference<IStateTitleView>(view);
		mNetState = YWChannel.getInstance().getNetWorkState();
		mNetState.removeNetWorkChangeListener(mNetListener);
		mNetState.addNetWorkChangeListener(mNetListener);
	}

	public void loadInfo() {
		checkNetWorkState();
	}
	
	public void registerListener() {
		if(mUserContext!=null){
			mUserContext.getIMCore().addConnectionListener(this);
		}
	}
	
    public void unregisterListener()
    {
    	if(mUserContext!=null){
    		mUserContext.getIMCore().removeConnectionListener(this);
    	}
    }
	
	private void checkNetWorkState() {
		IStateTitleView view = mWeakRefView.get();
		if (view != null) {
			// No network shows the warning; any available network hides it.
			if (mNetState.isNetWorkNull()) {
				view.showNetWarn();
			} else
				view.hiderNetWarn();
		}
	}

	public void recycle() {
		unregisterListener();
		mNetState.removeNetWorkChangeListener(mNetListener);
	}

	/**
	 * A disconnect triggers no check; only reconnect events and network changes refresh the
	 * banner.
	 */
	@Override
	public void onDisconnect(int errorCode, String errorMessage) {
	}

	@Override
	public void onReConnecting() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadInfo();
			}
		});
	}

	@Override
	public void onReConnected() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadInfo();
			}
		});
	}

}
