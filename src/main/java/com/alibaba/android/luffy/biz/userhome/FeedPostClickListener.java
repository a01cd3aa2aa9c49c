/*
 * Callback for a tapped feed post, given the tapped view, the whole post list, that post and its
 * position.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.view.View;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import java.util.List;

public interface FeedPostClickListener {
    void onItemClick(View v, List<FeedPostBean> posts, FeedPostBean post, int position);
}
