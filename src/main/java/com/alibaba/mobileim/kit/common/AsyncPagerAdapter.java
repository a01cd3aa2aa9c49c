/*
 * Fragment pager version of the same debounced refresh: each notifyDataSetChangedWithAsyncLoad
 * refreshes pages at once and pushes the subclass's loadAsyncTask 100 ms later, so a burst of
 * calls yields one load.
 */
package com.alibaba.mobileim.kit.common;

import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class AsyncPagerAdapter extends FragmentPagerAdapter implements IWwAsyncBaseAdapter {
    /**
     * Binds to the Looper of the thread that constructs the adapter.
     */
    private Handler handler = new Handler();
    public AsyncPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void notifyDataSetChangedWithAsyncLoad() {
        notifyDataSetChanged();
        handler.removeCallbacks(loadTaskRunnable);
        handler.postDelayed(loadTaskRunnable, 100);
    }

    private Runnable loadTaskRunnable = new Runnable() {
        @Override
        public void run() {
            loadAsyncTask();
        }
    };
}
