/*
 * Base list adapter that refreshes its views on the main thread whenever a contact profile
 * changes. Each refresh reschedules the subclass's loadAsyncTask, so it runs once, 100 ms after
 * the last refresh.
 */
package com.alibaba.mobileim.kit.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;

/**
 *
 * 此类是对BaseAdapter进行了封装，联系人资料更新时在主线程刷新界面视图，
 * 并在数据刷新后延迟执行异步加载任务。
 *
 */

public abstract class AsyncBaseAdapter extends BaseAdapter implements
        IContactProfileUpdateListener, IWwAsyncBaseAdapter {
	protected Handler uiHander = new Handler(Looper.getMainLooper());
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the adapter,
	 * and the delayed load runs there.
	 */
	private Handler handler = new Handler();
    @Override
    public void notifyDataSetChangedWithAsyncLoad() {
        notifyDataSetChanged();
        // Removing before posting debounces: three calls 40 ms apart leave one load, run 100 ms
        // after the third.
        handler.removeCallbacks(loadTaskRunable);
        handler.postDelayed(loadTaskRunable, 100);
    }

	@Override
	public void onProfileUpdate(String userId, String appKey) {
		uiHander.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChangedWithAsyncLoad();
			}
		});
	}

    /**
     * 当数据稳定下来后，开始执行的异步加载任务
     */
	public Runnable loadTaskRunable = new Runnable() {

		@Override
		public void run() {
			loadAsyncTask();
		};
	};

    public boolean getEnableCallStack() {
        return false;
    }

    public void dumpCallStack() {

    }
}
