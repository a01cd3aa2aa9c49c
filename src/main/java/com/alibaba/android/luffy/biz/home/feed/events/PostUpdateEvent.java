/*
 * Immutable event wrapping an updated PostBean, which listeners read back through getPostBean.
 */
package com.alibaba.android.luffy.biz.home.feed.events;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;

/**
 * Description: 帖子更新事件
 */
public class PostUpdateEvent {

    private final PostBean postBean;

    public PostUpdateEvent(PostBean postBean) {
        this.postBean = postBean;
    }

    public PostBean getPostBean() {
        return postBean;
    }
}
