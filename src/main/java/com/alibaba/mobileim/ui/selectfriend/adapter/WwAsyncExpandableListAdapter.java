/*
 * Adds the same delayed load to expandable-list adapters: notifyDataSetChangedWithAsyncLoad
 * refreshes at once, then schedules loadAsyncTask 100 ms after the last call, canceling any run
 * still pending. The Handler uses the looper of the thread that builds the adapter.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.os.Handler;
import android.widget.BaseExpandableListAdapter;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.common.IWwAsyncBaseAdapter;

public abstract  class WwAsyncExpandableListAdapter extends BaseExpandableListAdapter implements IWwAsyncBaseAdapter {

    private Handler handler = new Handler();
    private Runnable loadTaskRunable = new Runnable(){
        @Override
        public void run() {
            WxLog.d("debug","loadAsyncTask");
            loadAsyncTask();
        }
    };

    public void notifyDataSetChangedWithAsyncLoad() {
        notifyDataSetChanged();
        // Cancel-then-post means repeated calls inside 100 ms trigger only one loadAsyncTask.
        handler.removeCallbacks(loadTaskRunable);
        handler.postDelayed(loadTaskRunable, 100);
    }
    
}
