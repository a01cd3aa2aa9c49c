/*
 * Gives BaseAdapter a refresh that redraws the list at once and then runs the subclass's
 * loadAsyncTask a moment later. notifyDataSetChangedWithAsyncLoad first calls
 * notifyDataSetChanged, then cancels any pending run and posts a new one 100 ms out, so several
 * calls close together lead to one loadAsyncTask.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.os.Handler;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.common.IWwAsyncBaseAdapter;

public abstract class WwAsyncBaseAdapter extends BaseAdapter implements IWwAsyncBaseAdapter {

    /**
     * A Handler made without a looper uses the looper of the thread that builds the adapter, so
     * that thread must have one, and loadAsyncTask runs on it.
     */
    private Handler handler = new Handler();
    private Runnable loadTaskRunable = new Runnable() {
        @Override
        public void run() {
            if (IMChannel.DEBUG) {
                WxLog.d(getClass().getSimpleName(), "loadAsyncTask");
            }
            loadAsyncTask();
        }
    };

    @Override
    public void notifyDataSetChangedWithAsyncLoad() {
        if (IMChannel.DEBUG) {
            WxLog.d(getClass().getSimpleName(), "notifyDataSetChangedWithAsyncLoad");
        }
        notifyDataSetChanged();
        // Removing the pending run first is what merges calls: calls at 0 ms and 60 ms give a
        // single run at 160 ms.
        handler.removeCallbacks(loadTaskRunable);
        handler.postDelayed(loadTaskRunable, 100);
    }

}
