/*
 * Pairs a feed post bean with a source string and a refreshComment flag. The shorter constructors
 * chain into the three-argument one, which is the only place fields are assigned.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

public class FeedPostEntry {
    private final FeedPostBean postBean;
    private final String from;
    private boolean refreshComment;

    public FeedPostEntry(FeedPostBean postBean) {
        this(postBean, "");
    }

    public String getFrom() {
        return from;
    }

    public FeedPostBean getPostBean() {
        return postBean;
    }

    public boolean isRefreshComment() {
        return refreshComment;
    }

    /**
     * The flag defaults to true here, so new FeedPostEntry(bean) ends up with from set to "" and
     * refreshComment set to true.
     */
    public FeedPostEntry(FeedPostBean postBean, String from) {
        this(postBean, from, true);
    }

    public FeedPostEntry(FeedPostBean postBean, String from, boolean refreshComment) {
        this.from = from;
        this.postBean = postBean;
        this.refreshComment = refreshComment;
    }
}
