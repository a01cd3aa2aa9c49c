/*
 * Reports a page-visit track each time the activity resumes and the time spent visible each time
 * it pauses, both sent on a pooled background thread, and logs each lifecycle step. Subclasses
 * call setYWTrackTitleAndUrl before onResume so the track carries their title and URL.
 */
package com.alibaba.mobileim.kit.track;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.YWTrackUtil;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

public class TrackBaseActivity extends FragmentActivity{
	
	private static final String TAG= "TrackBaseActivity";
	private long mEnterTime;
	private long mLeaveTime;
	
	/**
	 * Per instance, so each TrackBaseActivity keeps the title and URL set by its own
	 * call to setYWTrackTitleAndUrl.
	 */
	private String mTitle;
	private String mURL;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		WxLog.d(TAG, "onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		WxLog.d(TAG, "onStart");
	}
	
	/**
	 * 设置定制埋点页面
	 * @param title 页面标题
	 * @param url 页面url
	 */
	protected void setYWTrackTitleAndUrl(String title, String url) {
		mTitle = title;
		mURL = url;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with mLeaveTime in onPause; for example, resuming at 1000 ms and pausing at 4500
		// ms reports 3500.
		mEnterTime = System.currentTimeMillis();
		// 上报埋点
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				YWTrackUtil.addTrack(mTitle, mURL, null);
			}
		});
		
		WxLog.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLeaveTime = System.currentTimeMillis();

		// 上报访问页面时间
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				YWTrackUtil.reportTrackTime(
						(mLeaveTime - mEnterTime),
						null);
			}
		});
		
		WxLog.d(TAG, "onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		WxLog.d(TAG, "onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WxLog.d(TAG, "onDestroy");
	}
}
