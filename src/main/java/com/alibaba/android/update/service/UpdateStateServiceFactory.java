/*
 * Builds download-state objects by service name by overriding the createService hook of
 * ServiceProxy, and stores the application context at construction.
 */
package com.alibaba.android.update.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.proxy.ServiceProxy;
import com.alibaba.android.update.state.DownloadedState;
import com.alibaba.android.update.state.DownloadingState;
import com.alibaba.android.update.state.UndownloadState;

public class UpdateStateServiceFactory extends ServiceProxy
{
	public UpdateStateServiceFactory(Context context)
	{
		super(null);
		setApplicationContext(context);
	}

	@Override
	protected Object createService(String name) {
		 if (TextUtils.equals(name, UpdateServiceNames.UNDOWNLOAD_STATE_SERVICE)) { // 未下载状态
			 return new UndownloadState(); 
		 } else if (TextUtils.equals(name, UpdateServiceNames.DOWNLOADING_STATE_SERVICE)) { // 正在下载状态
			 return new DownloadingState(); 
		 } else if (TextUtils.equals(name, UpdateServiceNames.DOWNLOADED_STATE_SERVICE)) { // 完成下载状态
			 return new DownloadedState(); 
		 }
		 
		 // Any other name, including the core proxy name, gives null.
		 return null;
	}

}
