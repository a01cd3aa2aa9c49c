/*
 * Base class for an update task's download states: the task holds a current state, and each state
 * switches it by calling task.setState. init must run before download or finish, because both read
 * the task field.
 */
package com.alibaba.android.update.state;

import android.content.SharedPreferences;

import com.alibaba.android.proxy.CommonLogger;
import com.alibaba.android.proxy.ProxyLocator;
import com.alibaba.android.update.UpdatePreferences;
import com.alibaba.android.update.UpdateProgressListener;

abstract public class UpdateState
{
	public UpdateTask task;
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	public CommonLogger logger;
	public UpdateProgressListener listener;
	
	public void init(UpdateTask task)
	{
		this.task = task;
		// Preferences and a single editor are set up once here for subclasses to share.
		preferences = UpdatePreferences.getInstance(task.getContext()).getSharedPreferences();
		editor = preferences.edit();
		// Looks up the logger by service name from the global proxy and casts it.
		logger = (CommonLogger)ProxyLocator.getProxy().getService("common_logger");
	}
	
	public void setOnProgressListener(UpdateProgressListener listener)
	{
		this.listener = listener;
	}
	
	abstract public void fail();
	
	public void suspend()
	{
		
	}
	
	public boolean isSuspend()
	{
		return false;
	}
	
	public void resume()
	{
		
	}
	
	/**
	 * By default every argument is ignored and the task only switches to its downloading state.
	 */
	public void download(String url, String expectFileName, boolean needNativeNotify, String md5, 
			String notificationTitle, String notificationText, boolean useWifiOnly, boolean checkAppInstalled)
	{
		task.setState(task.getDownloadingState());
	}
	
	public boolean install(String expectFileName, String md5, boolean check)
	{
		return false;
	}
	
	public void finish()
	{
		task.setState(task.getDownloadedState());
	}
	
}
