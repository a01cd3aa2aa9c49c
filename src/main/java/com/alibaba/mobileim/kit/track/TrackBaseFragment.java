package com.alibaba.mobileim.kit.track;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.YWTrackUtil;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

public class TrackBaseFragment extends Fragment{
	
	private static final String TAG= "TrackBaseActivity";
	private long mEnterTime;
	private long mLeaveTime;
	/**
	 * These fields are separate from TrackBaseActivity's and belong to each
	 * TrackBaseFragment instance. Set them before onResume so the track carries them.
	 */
	private String mTitle;
	private String mURL;
	
	/**
	 * 设置定制埋点页面
	 * @param title 页面标题
	 * @param url 页面url
	 */
	protected void setTrackTitleAndUrl(String title, String url) {
		mTitle = title;
		mURL = url;
	}

	@Override
	public void onResume() {
		super.onResume();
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
	public void onPause() {
		super.onPause();
		mLeaveTime = System.currentTimeMillis();

		// 上报访问页面时间
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				// Milliseconds from the last onResume to this onPause, read on the pool thread
				// when the task runs.
				YWTrackUtil.reportTrackTime(
						(mLeaveTime - mEnterTime),
						null);
			}
		});
		
		WxLog.d(TAG, "onPause");
	}
}
