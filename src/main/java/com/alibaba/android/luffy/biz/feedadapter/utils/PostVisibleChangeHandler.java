/*
 * Reports each visibility change of one feed post through PostCommands.postVisible, passing that
 * post's id with the previous and current visibility values given by the listener.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import com.alibaba.android.luffy.v2.command.PostCommands;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

class PostVisibleChangeHandler implements FeedPostHelper.PostVisibleListener {

    final FeedUserPostViewController helper;
    final FeedPostBean post;

    PostVisibleChangeHandler(FeedUserPostViewController helper, FeedPostBean post) {
        this.helper = helper;
        this.post = post;
    }

    @Override
    public void onPostVisibleChange(String last_visible, String current_visible) {
        PostCommands.postVisible(post.getPostId(), last_visible, current_visible);
    }
}
