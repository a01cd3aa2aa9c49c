/*
 * Carries the PostBean of a deleted post. It is set once in the constructor and read back through
 * getPostBean.
 */
package com.alibaba.android.luffy.biz.feedadapter.events;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;

/**
 * 帖子删除事件
 *
 */
public class PostDeleteEvent {
    private PostBean postBean;

    public PostDeleteEvent(PostBean postBean) {
        this.postBean = postBean;
    }

    public PostBean getPostBean() {
        return postBean;
    }
}
