/*
 * Base message body with summary and content, both starting as the empty string, and an untyped
 * extraData object.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

import java.io.Serializable;

public class RBMessageBody implements Serializable {
    private Object extraData;

    private String summary = "";
    private String content = "";

    public String getContent() {
        return this.content;
    }

    public Object getExtraData() {
        return this.extraData;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Returns false, and none of the four subclasses shown overrides it.
     */
    public boolean isMergedForwardMsg() {
        return false;
    }
}
