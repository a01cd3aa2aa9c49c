package com.alibaba.android.luffy.biz.feedadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;

/**
 * The feed list of the fence (third) tab of the multi-tab home feed: the feed adapter bound to its
 * recycler view, whose retry row forwards its click to the host.
 */
public class FenceFeedAdapter extends FeedRecycleViewAdapter {

    public FenceFeedAdapter(RecyclerView recyclerView) {
        super(RBApplication.getInstance().getString(R.string.feed_empty_tips));
        setRecyclerView(recyclerView);
    }

    public void setRetryClickListener(View.OnClickListener listener) {
        this.retryClickListener = listener;
    }
}
