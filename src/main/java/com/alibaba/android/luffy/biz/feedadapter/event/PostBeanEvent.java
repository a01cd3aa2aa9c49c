/*
 * Wraps one FeedPostBean so a whole post can be passed as a single event object and read back
 * through getBean.
 */
package com.alibaba.android.luffy.biz.feedadapter.event;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

public class PostBeanEvent {
    private FeedPostBean bean;

    public PostBeanEvent(FeedPostBean itemBean) {
        bean = itemBean;
    }

    public FeedPostBean getBean() {
        return bean;
    }
}
