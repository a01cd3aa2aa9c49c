/*
 * Serializable bean pairing a cover URL with a content-type string for a post shown in chat; it
 * only stores and returns the two values, with no checks.
 */
package com.alibaba.android.luffy.biz.chat;

import java.io.Serializable;

public class ChattingPostBrief implements Serializable {
    private String coverURL;
    private String otherContentType;

    public String getCoverURL() {
        return coverURL;
    }

    public String getOtherContentType() {
        return otherContentType;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public void setOtherContentType(String otherContentType) {
        this.otherContentType = otherContentType;
    }
}
