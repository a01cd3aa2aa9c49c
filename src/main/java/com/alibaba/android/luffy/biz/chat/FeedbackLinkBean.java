/*
 * Serializable pair of link text and link URL. FEEDBACK_LINK_URL is a fixed app-scheme URL
 * constant that nothing in this class compares against.
 */
package com.alibaba.android.luffy.biz.chat;

import java.io.Serializable;

class FeedbackLinkBean implements Serializable {
    public static final String FEEDBACK_LINK_URL = "rnb://feedback";

    private String linkText;
    private String linkUrl;

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
